/*
 * Enumerates comparison operators, each pairing an integer code with its symbol and its own cmp
 * built on compareTo. A null operand makes every cmp return false, so EQ.cmp(null, null) is false.
 */
package shz;

/**
 * 大小比较
 */
public enum Cmp implements IEnum<Integer, String> {
    /**
     * 等于
     */
    EQ(0, "=") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            // compareTo returning zero counts as equal, e.g. EQ.cmp(5, 5) is true.
            return one == null || other == null ? false : one.compareTo(other) == 0;
        }
    },
    /**
     * 小于
     */
    LT(1, "<") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one == null || other == null ? false : one.compareTo(other) < 0;
        }
    },
    /**
     * 小于等于
     */
    LE(2, "<=") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            // Includes equality: LE.cmp(3, 3) and LE.cmp(2, 3) are true, while LE.cmp(4, 3) is
            // false.
            return one == null || other == null ? false : one.compareTo(other) <= 0;
        }
    },
    /**
     * 大于
     */
    GT(3, ">") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one == null || other == null ? false : one.compareTo(other) > 0;
        }
    },
    /**
     * 大于等于
     */
    GE(4, ">=") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one == null || other == null ? false : one.compareTo(other) >= 0;
        }
    };

    private final Integer code;
    private final String value;

    Cmp(Integer code, String value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Each constant overrides this, so callers choose the operator by constant and pass two values
     * of the same Comparable type.
     */
    public abstract <T extends Comparable<T>> boolean cmp(T one, T other);

}
