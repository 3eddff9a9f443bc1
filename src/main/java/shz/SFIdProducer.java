/*
 * Builds 64-bit numeric ids from the milliseconds since a fixed start time, a datacenter id, a
 * worker id and a per-millisecond counter, and can read the two ids back out of an id. The
 * constructor checks both ids and pre-shifts them into place once. The synchronized next() then
 * ORs them with the shifted time and counter. The lastTimestamp and sequence fields are the only
 * mutable state between calls. analyze() reverses only the two id fields; time and counter are not
 * returned.
 */
package shz;

/**
 * Snowflake id生成器
 */
public class SFIdProducer implements IdProducer<Long, SFIdProducer.IdInfo> {

    /**
     * 结构如下(每部分用-分开)：<br> 0 - 000000000000000000000000000000000000000000 00000 00000 -
     * 000000000000 <br> 第一位为未使用,<br> 接下来41位为毫秒级时间(41位的长度可以使用69年)<br> 然后是5位workerId(10位的长度最多支持部署1024个节点）<br> 5位datacenterId
     * <br> 12位sequence,毫秒内的计数(12位的计数顺序号支持每个节点每毫秒产生4096个ID序号)
     *
     */
    // 机器id所占的位数 <br>
    private static final long workerIdBits = 5L;
    // 数据中心id所占的位数<br>
    private static final long datacenterIdBits = 5L;
    /**
     * The counter fills the low 12 bits, the worker id bits 12–16, the datacenter id bits 17–21,
     * and time starts at bit 22; every shift and mask below derives from these three widths.
     */
    private static final long sequenceBits = 12L;

    /**
     * Already shifted into their bit positions, so next() only ORs them in.
     */
    private final long datacenterIdResult;
    private final long workerIdResult;

    // 上次生成ID的时间截 <br>
    private long lastTimestamp;
    /**
     * Count of ids already issued in the millisecond held by lastTimestamp; it runs 0 to 4095.
     */
    private long sequence;

    /**
     * Carries the two ids into the constructor and back out of analyze(); fields are read directly
     * by the outer class.
     */
    public static final class IdInfo {
        // 工作机器ID
        private long workerId;
        // 数据中心ID
        private long datacenterId;


        public IdInfo(long workerId, long datacenterId) {
            super();
            this.workerId = workerId;
            this.datacenterId = datacenterId;
        }

        public IdInfo() {
            super();
        }

        public long getWorkerId() {
            return workerId;
        }

        public void setWorkerId(long workerId) {
            this.workerId = workerId;
        }

        public long getDatacenterId() {
            return datacenterId;
        }

        public void setDatacenterId(long datacenterId) {
            this.datacenterId = datacenterId;
        }

    }

    public SFIdProducer(IdInfo idInfo) {
        final long maxWorkerId = -1L ^ (-1L << workerIdBits);// 支持的最大机器id，结果是31
        // (这个移位算法可以很快的计算出几位二进制数所能表示的最大十进制数)
        final long maxDatacenterId = -1L ^ (-1L << datacenterIdBits);
        // Both ids must lie in 0..31, so for example a worker id of 32 or -1 throws here.
        if (idInfo.workerId > maxWorkerId || idInfo.workerId < 0) {
            throw new IllegalArgumentException(
                    String.format("worker Id can't be greater than %d or less than 0", maxWorkerId));
        }
        if (idInfo.datacenterId > maxDatacenterId || idInfo.datacenterId < 0) {
            throw new IllegalArgumentException(String
                    .format("datacenter Id can't be greater than %d or less than 0", maxDatacenterId));
        }
        // Example: datacenter 3 becomes 3 << 17 = 393216, and worker 2 becomes 2 << 12 = 8192.
        datacenterIdResult = idInfo.datacenterId << (sequenceBits + workerIdBits);
        workerIdResult = idInfo.workerId << sequenceBits;
    }

    /**
     * Seeds the clock-check in next(): a value later than the current time makes next() throw
     * until the clock passes it.
     */
    public final void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * 获得下一个ID (该方法是线程安全的)
     */
    @Override
    public final synchronized Long next() {
        long timestamp = System.currentTimeMillis();
        // 如果当前时间小于上一次ID生成的时间戳，说明系统时钟回退过这个时候应当抛出异常
        if (timestamp < lastTimestamp) {
            throw new RuntimeException(
                    String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds",
                            (lastTimestamp - timestamp)));
        }

        // 如果上次生成时间和当前时间相同,在同一毫秒内
        if (timestamp == lastTimestamp) {
            // sequence自增，因为sequence只有12bit，所以和sequenceMask相与一下，去掉高位
            sequence = (sequence + 1) & (-1L ^ (-1L << sequenceBits));
            // 判断是否溢出,也就是每毫秒内超过4095，当为4096时，与sequenceMask相与，sequence就等于0
            if (sequence == 0) {
                // Reached after 4096 ids in one millisecond, when the counter wraps to 0;
                // busy-waiting to a later millisecond keeps that 0 from repeating an id already
                // issued.
                do {
                    timestamp = System.currentTimeMillis();
                } while (timestamp <= lastTimestamp);// 自旋等待到下一毫秒
            }
        } else {
            // 如果和上次生成时间不同,重置sequence，就是下一毫秒开始，sequence计数重新从0开始累加
            sequence = 0;
        }
        // 上次生成ID的时间截
        lastTimestamp = timestamp;
        // 自定义起始时间戳
        final long startTimestamp = 1604764800000L;
        // Example: 1000 ms after the start time, datacenter 3, worker 2, counter 5 gives 1000 <<
        // 22 = 4194304000, plus 393216, 8192 and 5, which is 4194705413.
        return ((timestamp - startTimestamp) << (datacenterIdBits + workerIdBits + sequenceBits)) // 时间戳左移动位
                | datacenterIdResult // 数据标识id部分
                | workerIdResult // 机器标识id部分
                | sequence;// 序列号id部分
    }

    @Override
    public final IdInfo analyze(Long id) {
        if (id == null)
            throw new NullPointerException();
        IdInfo idInfo = new IdInfo();
        // Unsigned shifts keep high time bits from smearing into the fields; e.g. 4194705413 >>>
        // 12 = 1024098, and masking with 31 gives worker 2.
        idInfo.workerId = (id >>> sequenceBits) & (-1L ^ (-1L << workerIdBits));
        idInfo.datacenterId = (id >>> (workerIdBits + sequenceBits)) & (-1L ^ (-1L << datacenterIdBits));
        return idInfo;
    }

}
