package com.lansato.sip.util;

import android.content.Context;

import com.lansato.sip.config.CloudConfig;

/**
 * Converts between 23-digit device numbers and what the user sees and dials. A 23-digit number
 * holds the fields city (4), region (4), subRegion (2), building (3), unit (2), floor (3),
 * room (3) and number (2), as Number23Util reads them.
 */
public class CallFormat {

    /** Widths of the seven fields before the number, in the order the dialling rule gives them. */
    private static final int[] FIELD_WIDTHS = {4, 4, 2, 3, 2, 3, 3};

    /**
     * The room label Number23Util gives a 23-digit device number; any other input, or a number
     * that fits none of its patterns, is returned as it came.
     */
    public static String _23TroomNumber(Context context, String number) {
        if (number != null && number.length() == 23) {
            String name = Number23Util.nameWith23(context, number);
            if (name != null) {
                return name;
            }
        }
        return number;
    }

    /**
     * Stores the dialling rule: how many digits the user dials for city, region, subRegion,
     * building, unit, floor and room; a field of 0 digits is taken from the bound device.
     */
    public static void setCallFormat(Context context, int city, int region, int subRegion, int building,
                                     int unit, int floor, int room) {
        CloudConfig.getCloudConfig().putString(context, CloudConfig.KEY_CALLRULE,
                city + "," + region + "," + subRegion + "," + building + "," + unit + "," + floor + "," + room);
    }

    /**
     * The 23-digit number of a room dialled as a short number under the stored rule: the fields
     * the rule leaves out, and the last two digits, come from the bound device number, and each
     * dialled field is padded with zeros to its width. With the rule 0,0,0,0,0,2,2, "1201" on the
     * bound device 07550002010010100100401 gives 07550002010010101200101. Null when there is no
     * rule, the bound number is not 23 digits, or the short number is not as many digits as the
     * rule asks.
     */
    public static String roomNumberT23(Context context, String boundDevNum, String shortNumber) {
        String rule = CloudConfig.getCloudConfig().getString(context, CloudConfig.KEY_CALLRULE);
        if (rule == null || !MathUtil.isWrtumber(boundDevNum) || shortNumber == null
                || !shortNumber.matches("\\d*")) {
            return null;
        }
        String[] digits = rule.split(",");
        StringBuilder result = new StringBuilder();
        int fieldStart = 0;
        int dialled = 0;
        for (int i = 0; i < FIELD_WIDTHS.length; i++) {
            int width = FIELD_WIDTHS[i];
            int count = Integer.parseInt(digits[i]);
            if (count > width || dialled + count > shortNumber.length()) {
                return null;
            }
            if (count == 0) {
                result.append(boundDevNum, fieldStart, fieldStart + width);
            } else {
                for (int pad = count; pad < width; pad++) {
                    result.append('0');
                }
                result.append(shortNumber, dialled, dialled + count);
                dialled += count;
            }
            fieldStart += width;
        }
        if (dialled != shortNumber.length()) {
            return null;
        }
        return result.append(boundDevNum, 21, 23).toString();
    }
}
