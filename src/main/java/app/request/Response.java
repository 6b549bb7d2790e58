/*
 * A mutable key and value pair, which onResult receives for each reply.
 */
package app.request;

public class Response<K, V> {
    public K key;
    public V value;

    public Response(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
