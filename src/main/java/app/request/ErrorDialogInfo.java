package app.request;

import java.io.Serializable;

/** The error dialog a server reply asks for. */
public class ErrorDialogInfo implements Serializable {
    public String content;
    public String btnOneMsg;
    public int btnOneType;
    public String btnOneUrl;
    public String btnTwoMsg;
    public int btnTwoType;
    public String btnTwoUrl;
}
