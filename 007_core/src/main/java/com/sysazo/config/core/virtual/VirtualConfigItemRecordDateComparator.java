/*
 * Sorts records by the date of their last config record, latest first, parsing the text with a
 * fixed month/day/year hour:minute pattern; an unparseable date is logged and rethrown as a
 * RuntimeException that stops the sort.
 */
package com.sysazo.config.core.virtual;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VirtualConfigItemRecordDateComparator implements Comparator<VirtualConfigItemRecord> {

    private static final Logger logger = Logger.getLogger(VirtualConfigItemRecordDateComparator.class.getName());

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    @Override
    public int compare(VirtualConfigItemRecord o1, VirtualConfigItemRecord o2) {
        try {
            Date d1 = DATE_FORMAT.parse(o1.getLastConfigRecord().getDate());
            Date d2 = DATE_FORMAT.parse(o2.getLastConfigRecord().getDate());
            // Comparing d2 to d1 reverses natural order, so later dates come first.
            return d2.compareTo(d1);
        } catch (ParseException e) {
            logger.log(Level.SEVERE, "Error while comparing VirtualConfigItemRecord dates.", e);
            throw new RuntimeException(e);
        }
    }
}
