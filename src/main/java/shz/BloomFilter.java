/*
 * Bloom filter over strings. The constructor sizes an m-bit vector and picks k hash functions from
 * the target false-positive rate F and the expected count n. add sets k bits per element, and
 * exists returns false as soon as one of those bits is clear. Each hash is a polynomial over the
 * string's chars with its own prime seed, reduced modulo the largest prime not above m-1, so every
 * index falls inside the bit vector.
 */
package shz;

import java.util.Arrays;
import java.util.BitSet;

/**
 * 布隆过滤器
 */

public class BloomFilter {
    /*
     * F = (1-E^(-kn/m))^k
     * m=-(n*lnF)/(ln2)^2
     * k=(m/n)ln2
     * F-失误率
     * m-二进制向量的大小
     * k-散列函数的数量
     * n-插入元素的数量
     **/

    /**
     * 散列函数的数量
     */
    private final int k;
    /**
     * 二进制向量
     */
    private final BitSet bitSet;
    /**
     * 散列种子
     */
    private final int[] seeds;
    /**
     * 最大质数
     */
    private final int maxPrime;

    protected BloomFilter(double F, int n) {
        if (n <= 0)
            throw new IllegalArgumentException();
        //F不大于0时当作1/n处理
        if (F <= 0)
            F = 1.0 / n;

        //至少一个散列函数，二进制向量至少3位(最大质数至少为2)
        k = Math.max(1, (int) Math.ceil((Math.abs(n * Math.log(F)) / Math.pow(Math.log(2), 2) / n) * Math.log(2)));
        //二进制向量的大小
        long m = Math.max(3, (long) Math.ceil(Math.abs(n * Math.log(F)) / Math.pow(Math.log(2), 2)));
        if (m > Integer.MAX_VALUE)
            throw new IllegalArgumentException(String.format("无法构建符合指定失误率%f及元素个数%d的布隆过滤器", F, n));
        bitSet = new BitSet((int) m);
        // The 17 default seeds cover k up to 17; beyond that getSeeds appends the next odd primes,
        // so the 18th seed is 101 because 99 is not prime.
        seeds = k <= SEEDS.length ? SEEDS : getSeeds(k);
        maxPrime = getMaxPrime((int) m - 1);
    }

    public static BloomFilter of(double F, int n) {
        return new BloomFilter(F, n);
    }

    public static BloomFilter of(int n) {
        // F=0 makes the constructor use F=1/n.
        return new BloomFilter(0, n);
    }

    /**
     * 默认的种子
     */
    private static final int[] SEEDS = new int[]{31, 33, 37, 39, 41, 43, 47, 53,
            59, 61, 67, 71, 73, 79, 83, 89, 97};

    /**
     * 获取散列种子
     */
    private int[] getSeeds(int k) {
        int[] seeds = new int[k];
        System.arraycopy(SEEDS, 0, seeds, 0, SEEDS.length);
        for (int i = SEEDS.length; i < k; ++i) {
            //跳过偶数
            int p = seeds[i - 1] + 2;
            while (nonPrime(p))
                p += 2;
            seeds[i] = p;
        }
        return seeds;
    }

    /**
     * 判断是否为非质数
     */
    private boolean nonPrime(int n) {
        if (n == 2)
            return false;
        if (n < 2 || (n & 1) == 0)
            return true;
        double sqrt = Math.sqrt(n);
        //从3开始跳过偶数
        for (int i = 3; i <= sqrt; i += 2) {
            if (n % i == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取最大不超过m的最大质数
     */
    private int getMaxPrime(int m) {
        while (nonPrime(m))
            m--;
        return m;
    }

    /**
     * 散列函数
     *
     * @param s     key
     * @param index 散列函数的下标
     */
    private int hash(String s, int index) {
        // Every null or blank string hashes to 0 for all k functions, so once a blank is added,
        // any blank query and exists(null) report present.
        if (s == null || s.length() == 0 || s.chars().parallel().allMatch(Character::isWhitespace)) return 0;
        int h = 0;
        for (char c : s.toCharArray()) {
            h = (int) ((seeds[index] * (long) h + c) % maxPrime);
        }
        return h;
    }

    /**
     * 添加元素
     *
     * @param s 元素
     */
    public final void add(String... s) {
        Arrays.stream(s).forEach(v -> {
            for (int i = 0; i < k; ++i) {
                bitSet.set(hash(v, i));
            }
        });
    }

    /**
     * 判断元素是否存在
     *
     * @param s 元素
     * @return 是否存在. true-可能存在, false-不存在
     */
    public final boolean exists(String s) {
        for (int i = 0; i < k; ++i) {
            if (!bitSet.get(hash(s, i)))
                return false;
        }
        return true;
    }

}
