/*
 * Keeps up to five saved login records in an encrypted JSON file in app-private storage and merges
 * each new login into that list. saveLogin and updateRecord load the whole list with loadRecords,
 * change it in memory and write all of it back with saveRecords; selectLoginRecord and findRecord
 * only read it. The synchronized methods share the instance lock, so on one instance one
 * load-change-save cycle cannot interleave with another. readRecords and writeRecords map between
 * AccountInfo objects and JSON fields, with CodecUtil decrypting on read and encrypting on write.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;

import app.crash.BdpUtils;

import app.util.CodecUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginStore {

    public LoginStore() {
        super();
    }

    public void onStatusChanged(int status) {
    }

    /**
     * Returns false and leaves the file alone when accessInfo.disabled is set. Otherwise it builds
     * a record from accessInfo, replaces the stored record whose detail matches, or appends it,
     * and saves. It then copies the lname and bs values back into accessInfo.
     */
    public synchronized boolean saveLogin(Context context, AccessInfo accessInfo, long signTime) {
        if(accessInfo.disabled) {
            return false;
        } else {
            List<AccountInfo> records = new ArrayList<>(5);
            AccountInfo newRecord = new AccountInfo();
            newRecord.name = accessInfo.name;
            newRecord.signMillis = signTime;
            newRecord.detail = accessInfo.detail;
            newRecord.enabled = accessInfo.enabled;
            newRecord.lname = accessInfo.lname;

            if(TextUtils.isEmpty("bdp_bd")) {
                return false;
            }
            else {
                this.loadRecords(context, records, "bdp_bd");
                // -1 means no index was found; the branches below test for it.
                int existRecord = -1;
                int oldestRecord = -1;
                long minLogTime = Long.MAX_VALUE;
                // The loop stops at the first match, so oldestRecord only covers earlier records. It
                // is read only when nothing matched, and then it covers the whole list.
                for(int index = 0; index < records.size(); ++index) {
                    AccountInfo accountInfo = records.get(index);
                    if(accountInfo.detail.matches(newRecord.detail)) {
                        existRecord = index;
                        break;
                    }

                    if(accountInfo.signMillis < minLogTime) {
                        minLogTime = accountInfo.signMillis;
                        oldestRecord = index;
                    }
                }

                // Removing the match and appending the new record moves it to the end of the list,
                // which is where findRecord's backward scan looks first. newRecord is already in
                // the list when the old lname is carried over, so the carried value is written by
                // saveRecords.
                if(existRecord != -1) {
                    AccountInfo removed = records.remove(existRecord);
                    records.add(newRecord);
                    String lname = newRecord.lname;
                    String oldLname = removed.lname;
                    if(TextUtils.isEmpty(lname) && !TextUtils.isEmpty(oldLname)) {
                        newRecord.lname = oldLname;
                    }
                } else if(oldestRecord != -1) {
                    // at most 5 records are kept; the oldest one gives way
                    if(records.size() >= 5) {
                        // Example: with five records whose signMillis are 100, 200, 50, 300 and
                        // 400 and no match, oldestRecord is 2. The record at 50 is dropped and the
                        // new one appended, so the list stays at five.
                        records.remove(oldestRecord);
                        records.add(newRecord);
                    } else {
                        records.add(newRecord);
                    }
                } else {
                    // Reached when the list is empty, or when every record's signMillis equals
                    // Long.MAX_VALUE so none beats the starting minimum.
                    records.add(newRecord);
                }

                this.saveRecords(context, records, "bdp_bd");
                // The caller's accessInfo gains the lname kept from the replaced record only when
                // it had none of its own.
                String savedLname = newRecord.lname;
                String value = accessInfo.lname;
                if(TextUtils.isEmpty(value) && !TextUtils.isEmpty(savedLname)) {
                    accessInfo.lname = savedLname;
                }

                // A bs value on the saved record is copied to the caller only when it is
                // non-empty, so an existing accessInfo.bs is never cleared here.
                value = newRecord.bs;
                if(!TextUtils.isEmpty(value)) {
                    accessInfo.bs = value;
                }

                return true;
            }
        }
    }

    /**
     * Returns null without reading the file when BdpUtils.isAlertEnabled reports false. Otherwise
     * it picks one record, merges it with a matching entry from otherRecords if there is one, and
     * returns it only when isValid() holds.
     */
    public synchronized AccountInfo selectLoginRecord(Context context) {
        List<AccountInfo> records = new ArrayList<>(15);
        List<AccountInfo> otherRecords = new ArrayList<>(15);
        if(!BdpUtils.isAlertEnabled(context)) {
            return null;
        } else {
            this.loadRecords(context, records, "bdp_bd");
            int index = 0;
            AccountInfo accountInfo;
            // With no stored records, only entries of otherRecords can be returned: the first
            // valid one after sorting with LoginTimeComparator.
            if(records.size() <= 0) {
                Collections.sort(otherRecords, new LoginTimeComparator());
                index = 0;

                for(; index < otherRecords.size(); ++index) {
                    accountInfo = otherRecords.get(index);
                    if(accountInfo.isValid()) {
                        return accountInfo;
                    }
                }
            } else {
                Collections.sort(records, new SignTimeComparator());
                // The head of the list after sorting with SignTimeComparator is the record
                // offered.
                accountInfo = records.get(0);
                long accountTime = accountInfo.signMillis;

                while(index < otherRecords.size()) {
                    AccountInfo candidate = otherRecords.get(index);
                    if(accountInfo.matches(candidate)) {
                        String bs1;
                        long bsTime;
                        // The record with the later or equal signMillis wins and gains the other's
                        // lname and bs when its own are empty. Example: stored 500 and candidate
                        // 300 keep the stored record. Stored 300 and candidate 500 switch to the
                        // candidate, filled from the stored record.
                        if(accountTime >= candidate.signMillis) {
                            if(TextUtils.isEmpty(accountInfo.lname) && !TextUtils.isEmpty(candidate.lname)) {
                                accountInfo.lname = candidate.lname;
                            }

                            if(TextUtils.isEmpty(accountInfo.bs) && !TextUtils.isEmpty(candidate.bs)) {
                                bs1 = candidate.bs;
                                bsTime = candidate.getBsTime();
                                accountInfo.setBs(bs1, bsTime);
                            }
                        } else {
                            if(!TextUtils.isEmpty(accountInfo.lname) && TextUtils.isEmpty(candidate.lname)) {
                                candidate.lname = accountInfo.lname;
                            }

                            if(!TextUtils.isEmpty(accountInfo.bs) && TextUtils.isEmpty(candidate.bs)) {
                                bs1 = accountInfo.bs;
                                bsTime = accountInfo.getBsTime();
                                candidate.setBs(bs1, bsTime);
                            }

                            accountInfo = candidate;
                        }
                        break;
                    }

                    ++index;
                }

                if(accountInfo.isValid()) {
                    return accountInfo;
                }
            }

            return null;
        }
    }

    /**
     * Scans from the end and returns the match nearest the end, where saveLogin appends. Returns
     * null when nothing matches or when the file could not be read.
     */
    public synchronized AccountInfo findRecord(Context context, AccountDetail detail) {
        List<AccountInfo> recordsOfName = new ArrayList<>(5);
        String name = "bdp_bd";
        if(!TextUtils.isEmpty(name)) {
            this.loadRecords(context, recordsOfName, name);
            for(int i = recordsOfName.size() - 1; i >= 0; --i) {
                AccountInfo info = recordsOfName.get(i);
                if(info.detail.matches(detail)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Only the first matching record is changed: its time is set, its detail.sign is cleared and
     * true is returned at once. Returns false when nothing matches. Works on the given list only
     * and writes nothing.
     */
    public final boolean updateRecordTime(List<AccountInfo> records, AccountDetail detail, long loginTime) {
        boolean updated = false;
        int i = 0;
        while(true) {
            if(i < records.size()) {
                AccountInfo info = records.get(i);
                if(info.detail.matches(detail)) {
                    info.signMillis = loginTime;
                    info.detail.sign = "";
                    updated = true;
                } else {
                    ++i;
                    continue;
                }
            }

            return updated;
        }
    }

    public synchronized void updateRecord(Context context, AccountDetail detail, long loginTime) {
        List<AccountInfo> recordsOfName = new ArrayList<>(5);
        String name = "bdp_bd";
        if(TextUtils.isEmpty(name)) {
            return;
        }

        this.loadRecords(context, recordsOfName, name);
        // The file is rewritten only when a record actually changed.
        if(!this.updateRecordTime(recordsOfName, detail, loginTime)) {
            return;
        }

        this.saveRecords(context, recordsOfName, name);
    }

    /**
     * Appends to the given list rather than replacing it. A missing file or any read, decrypt or
     * parse error is printed and swallowed. Records parsed before the failure stay in the list,
     * and callers go on with whatever was read.
     */
    public final void loadRecords(Context context, List<AccountInfo> accountInfos, String fileName) {

        try (FileInputStream fis = context.openFileInput(fileName)) {
            this.readRecords(accountInfos, fis);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * MODE_PRIVATE replaces the file's previous content. Errors are printed and not rethrown, so
     * callers cannot tell whether the write happened.
     */
    public final void saveRecords(Context context, List<AccountInfo> recordList, String fileName) {

        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            this.writeRecords(recordList, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void readRecords(List<AccountInfo> recordList, FileInputStream fis) throws IOException, JSONException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole file is collected in memory in 128-byte reads and decrypted once after end of
        // stream.
        byte[] read = new byte[128];

        while(true) {
            int readLen = fis.read(read);
            if(readLen == -1) {
                fis.close();
                String content = CodecUtil.decrypt(baos.toByteArray());
                // An empty decrypted result adds no records.
                if(TextUtils.isEmpty(content)) {
                    return;
                }

                JSONArray jsonArray = new JSONArray(content);
                int jsonCount = jsonArray.length();

                for(int i = 0; i < jsonCount; ++i) {
                    // Every element must be a JSON object. Any other element makes the cast throw,
                    // which ends parsing and reaches loadRecords' catch.
                    JSONObject json = (JSONObject)jsonArray.get(i);
                    AccountInfo logInfo = new AccountInfo();
                    logInfo.name = json.optString("name", "");
                    logInfo.signMillis = json.optLong("sign_millis");
                    logInfo.enabled = json.optBoolean("g", false);
                    // A missing lname reads as null, while writeRecords always stores an empty
                    // string for one.
                    logInfo.lname = json.optString("lname", null);
                    String bs = json.optString("bs", "");
                    // The file holds no separate bs time, so a present bs takes the record's
                    // signMillis as its time and an empty one gets Long.MIN_VALUE.
                    if(TextUtils.isEmpty(bs)) {
                        logInfo.setBs(bs, Long.MIN_VALUE);
                    } else {
                        logInfo.setBs(bs, logInfo.signMillis);
                    }

                    AccountDetail detail = logInfo.detail = new AccountDetail();
                    detail.sign = json.optString("sign");
                    detail.uid = json.optString("uid");
                    // Type is set to 4 on every load, whatever the stored "type" field holds.
                    detail.type = 4;
                    detail.loginType = json.optString("login_type");
                    recordList.add(logInfo);
                }

                return;
            }

            baos.write(read, 0, readLen);
        }
    }

    /**
     * Empty or null name, sign, lname, login_type and bs are written as empty strings. uid and
     * type are written as they are, and t_p is always false.
     */
    public final void writeRecords(List<AccountInfo> accountInfos, FileOutputStream fos) throws IOException {
        JSONArray array = new JSONArray();
        byte[] data;
        for(int i = 0; i < accountInfos.size(); ++i) {
            AccountInfo info = accountInfos.get(i);
            JSONObject json = new JSONObject();

            try {
                json.put("name", TextUtils.isEmpty(info.name)?"":info.name);
                json.put("sign_millis", info.signMillis);
                json.put("uid", info.detail.uid);
                json.put("sign", TextUtils.isEmpty(info.detail.sign)?"":info.detail.sign);
                json.put("t_p", false);
                json.put("g", info.enabled);
                json.put("lname", TextUtils.isEmpty(info.lname)?"":info.lname);
                json.put("login_type", TextUtils.isEmpty(info.detail.loginType)?"":info.detail.loginType);
                json.put("bs", TextUtils.isEmpty(info.bs)?"":info.bs);
                json.put("type", info.detail.type);
            } catch (Exception e) {
                e.printStackTrace();
                // An entry whose put throws is dropped, and the other entries are still written.
                json = null;
            }

            if(json != null) {
                array.put(json);
            }
        }

        String content = array.toString();

        try {
            // The UTF-8 bytes of the JSON array are encrypted. If encryption throws, zero bytes
            // are written, so the file opened by saveRecords ends up empty.
            data = CodecUtil.encrypt("YOUR_16_BYTE_KEY", "YOUR_16_BYTE_KEY", content.getBytes("utf-8"));
        } catch (Exception e) {
            data = new byte[0];
        }

        if(data != null) {
            fos.write(data);
        }

        fos.close();
    }
}
