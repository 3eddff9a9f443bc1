/*
 * Converts Date objects, epoch milliseconds, java.time values and date-time text into a
 * ZonedDateTime in the system default zone, and the other converters funnel through toZdt. Values
 * that carry an absolute instant keep that instant and are re-expressed in the system zone, while
 * values with only local fields are read as local time in that zone. Text goes through parse,
 * which rewrites a space separator to 'T' before ISO parsing.
 */
package shz;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;

/**
 * 时间 工具（使用系统默认时区）
 */
public final class TimeHelp {
    private TimeHelp() {
        throw new IllegalStateException();
    }

    /**
     * 转换为{@link ZonedDateTime}
     *
     * @param obj {@link Date}、毫秒时间戳{@link Number}、java.time 时间，
     *            或时间文本（例如 "2024-01-02 03:04:05"、"2024-01-02T03:04:05"、"2024-01-02T03:04:05+08:00"、"2024-01-02"）
     * @return obj为null时返回null
     * @throws IllegalArgumentException 不支持的类型
     * @throws DateTimeException        无法解析或转换
     */
    public static ZonedDateTime toZdt(Object obj) {
        if (obj == null) return null;
        ZoneId zone = ZoneId.systemDefault();
        if (obj instanceof Date) return Instant.ofEpochMilli(((Date) obj).getTime()).atZone(zone);
        // longValue truncates fractions, so 1.9 becomes 1 millisecond; negative values are
        // instants before 1970.
        if (obj instanceof Number) return Instant.ofEpochMilli(((Number) obj).longValue()).atZone(zone);
        TemporalAccessor t;
        if (obj instanceof TemporalAccessor) t = (TemporalAccessor) obj;
        else if (obj instanceof CharSequence) t = parse(obj.toString());
        else throw new IllegalArgumentException("不支持的时间类型:" + obj.getClass().getName());
        // Instants, zoned and offset values, and text with an offset support INSTANT_SECONDS, so
        // "2024-01-02T03:04:05+08:00" keeps its instant but is shown at the system zone's wall
        // time.
        if (t.isSupported(ChronoField.INSTANT_SECONDS)) return Instant.from(t).atZone(zone);
        LocalDate date = t.query(TemporalQueries.localDate());
        // A value without a date, such as a LocalTime, cannot be placed on the timeline and is
        // rejected.
        if (date == null) throw new DateTimeException("缺少日期:" + obj);
        LocalTime time = t.query(TemporalQueries.localTime());
        // A date alone means the start of that day, which atStartOfDay resolves even in zones
        // where midnight is skipped.
        return time == null ? date.atStartOfDay(zone) : ZonedDateTime.of(date, time, zone);
    }

    /**
     * 解析时间文本，日期与时间之间可用空格或 'T' 分隔，可带时区偏移
     */
    private static TemporalAccessor parse(String s) {
        s = s.trim();
        // Ten characters or fewer are parsed as a date only, e.g. "2024-01-02"; malformed text
        // throws DateTimeParseException, a subtype of DateTimeException.
        if (s.length() <= 10) return DateTimeFormatter.ISO_DATE.parse(s);
        // "2024-01-02 03:04:05" becomes "2024-01-02T03:04:05", and spaces after the separator are
        // trimmed.
        if (s.charAt(10) == ' ') s = s.substring(0, 10) + 'T' + s.substring(11).trim();
        return DateTimeFormatter.ISO_DATE_TIME.parse(s);
    }

    /**
     * 转换为{@link Instant}
     *
     * @see #toZdt(Object)
     */
    public static Instant toInstant(Object obj) {
        // An Instant is returned as is, skipping the round trip through the system zone.
        if (obj instanceof Instant) return (Instant) obj;
        ZonedDateTime zdt = toZdt(obj);
        return zdt == null ? null : zdt.toInstant();
    }

    /**
     * 转换为{@link LocalDateTime}
     *
     * @see #toZdt(Object)
     */
    public static LocalDateTime toLdt(Object obj) {
        // A LocalDateTime is returned unchanged; any other input is converted through the system
        // zone, so offset text yields the system zone's wall time.
        if (obj instanceof LocalDateTime) return (LocalDateTime) obj;
        ZonedDateTime zdt = toZdt(obj);
        return zdt == null ? null : zdt.toLocalDateTime();
    }

    /**
     * 转换为{@link Date}
     *
     * @see #toZdt(Object)
     */
    public static Date toDate(Object obj) {
        Instant instant = toInstant(obj);
        // Date holds milliseconds, so sub-millisecond precision in the instant is dropped.
        return instant == null ? null : new Date(instant.toEpochMilli());
    }
}
