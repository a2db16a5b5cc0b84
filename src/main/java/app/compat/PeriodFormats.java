/*
 * Lazily builds and caches one joda-time period formatter in ISO-style form: years, months, weeks
 * and days after P, then T and hours, minutes and seconds. For example, one day and two hours
 * prints as P1DT2H.
 */
package app.compat;

public class PeriodFormats {
    private static org.joda.time.format.PeriodFormatter formatter;

    public static org.joda.time.format.PeriodFormatter getFormatter() {
        if (null == formatter) {
            formatter = (new org.joda.time.format.PeriodFormatterBuilder()).appendLiteral("P").appendYears().appendSuffix("Y").appendMonths().appendSuffix("M").appendWeeks().appendSuffix("W").appendDays().appendSuffix("D").appendSeparatorIfFieldsAfter("T").appendHours().appendSuffix("H").appendMinutes().appendSuffix("M").appendSecondsWithOptionalMillis().appendSuffix("S").toFormatter();
        }

        return formatter;
    }
}
