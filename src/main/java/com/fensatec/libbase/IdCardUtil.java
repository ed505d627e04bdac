package com.fensatec.libbase;

import java.util.Calendar;

/**
 * Mainland resident id numbers: 15 digits (birth year 19YY) or 18 characters whose last one is
 * the check digit of the first 17 (0-9 or X).
 */
public class IdCardUtil {
    /**
     * Weights of the first 17 digits. The sum mod 11 indexes CHECK_CODES: a sum of 35 gives 2, so
     * the check must be 'X'.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValidCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.length() == 15) {
            // A 15-digit id has no check digit; its digits 7 to 12 are YYMMDD, read with "19" put
            // in front.
            return id.matches("\\d{15}") && isValidDate(birthDate(id));
        }
        // Only an uppercase X passes; a lowercase x is rejected.
        if (id.length() != 18 || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17) && isValidDate(birthDate(id));
    }

    /**
     * @return the full years from the birth date in the id to today, or -1 when the id has no
     * readable birth date
     */
    public static int getAgeByCard(String id) {
        // Any length other than 15 or 18 gives -1. Validity is not checked, so an id with a wrong
        // check digit still yields an age.
        int[] birth = id == null || (id.length() != 15 && id.length() != 18) ? null : birthDate(id);
        if (birth == null) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth[0];
        // Calendar.MONTH counts from 0, hence the +1.
        int month = now.get(Calendar.MONTH) + 1;
        // If the birthday has not come yet this year, a year is taken off.
        if (month < birth[1] || (month == birth[1] && now.get(Calendar.DAY_OF_MONTH) < birth[2])) {
            age--;
        }
        return age;
    }

    /**
     * @return year, month and day of birth, or null when they are not digits
     */
    private static int[] birthDate(String id) {
        try {
            String date = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
            return new int[]{Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)),
                    Integer.parseInt(date.substring(6, 8))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isValidDate(int[] birth) {
        // Only day 0 or below is rejected here; the month's own length is checked below.
        if (birth == null || birth[1] < 1 || birth[1] > 12 || birth[2] < 1) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        // clear() drops the time of day. The day is set to 1 first, so getActualMaximum gives that
        // month's length, leap Februaries included.
        c.clear();
        c.set(birth[0], birth[1] - 1, 1);
        if (birth[2] > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        c.set(Calendar.DAY_OF_MONTH, birth[2]);
        // A birth date after now is invalid; today counts as valid.
        return !c.after(Calendar.getInstance());
    }
}
