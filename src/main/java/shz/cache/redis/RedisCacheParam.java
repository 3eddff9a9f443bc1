/*
 * Holds the settings for one Redis cache operation: the Jco operation and key kept by CacheParam,
 * plus a database index, an expiry amount and unit, a regex array, a hash key and a null key.
 * Instances come from the constructor or of(), then get adjusted through the fluent setters, which
 * return this so calls can chain. The getters return the values unchanged. nullKey is set only
 * through its setter, never by the constructor.
 */
package shz.cache.redis;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import shz.cache.CacheParam;

public class RedisCacheParam extends CacheParam {

    protected int db;
    protected long time;
    protected TimeUnit unit;
    protected String[] regexes;
    protected String hashKey;
    protected String nullKey;

    public RedisCacheParam(Jco operate, String key, int db, long time, TimeUnit unit, String[] regexes, String hashKey) {
        super(operate, key);
        this.db = db;
        this.time = time;
        this.unit = unit;
        this.regexes = regexes;
        this.hashKey = hashKey;
    }

    public static RedisCacheParam of(Jco operate, String key) {
        // Defaults are database 0 and 86400000 milliseconds (24 × 60 × 60 × 1000, so one day),
        // with no regexes and no hash key. nullKey is left null.
        return new RedisCacheParam(operate, key, 0, 86400000, TimeUnit.MILLISECONDS, null, null);
    }

    public final RedisCacheParam db(int db) {
        this.db = db;
        return this;
    }

    public final RedisCacheParam time(long time) {
        this.time = time;
        return this;
    }

    public final RedisCacheParam unit(TimeUnit unit) {
        this.unit = unit;
        return this;
    }

    public final RedisCacheParam regexes(String[] regexes) {
        this.regexes = regexes;
        return this;
    }

    public final RedisCacheParam hashKey(String hashKey) {
        this.hashKey = hashKey;
        return this;
    }

    public final RedisCacheParam nullKey(String nullKey) {
        this.nullKey = nullKey;
        return this;
    }

    @Override
    public final Jco operate() {
        // The inherited operate field is cast back to Jco. The constructor here only ever passes a
        // Jco to super, which is what lets this override narrow the return type.
        return (Jco) operate;
    }

    public final int db() {
        return db;
    }

    public final long time() {
        return time;
    }

    public final TimeUnit unit() {
        return unit;
    }

    public final String[] regexes() {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // object's state.
        return regexes;
    }

    public final String hashKey() {
        return hashKey;
    }

    public final String nullKey() {
        return nullKey;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the regex contents rather than the array identity, and prints
        // "null" when no regexes are set.
        return "RedisCacheParam{" +
                "db=" + db +
                ", time=" + time +
                ", unit=" + unit +
                ", regexes=" + Arrays.toString(regexes) +
                ", hashKey='" + hashKey + '\'' +
                ", nullKey='" + nullKey + '\'' +
                ", operate=" + operate +
                ", key='" + key + '\'' +
                '}';
    }

}
