/*
 * Builds a message from the device clock: the current Date is moved forward by 7 hours and split
 * into fields by a Calendar. The numbers given to Calendar.get are HOUR_OF_DAY, MINUTE, SECOND,
 * DAY_OF_MONTH, MONTH and YEAR.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Calendar;
import java.util.Date;

/**
 * Action that shows the current date and time, shifted by 7 hours
 * (25200000 ms).
 */
public final class ShowTimeAction implements Action {
    ShowTimeAction(ToolsMenu parent)
    {
    }
    
    
    public final void perform()
    {
        Date date;
        (date = new Date()).setTime(date.getTime() + 25200000L);
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTime(date);
        // MONTH counts from 0, hence the +1; fields are not zero-padded, so 9:05:07 appears as
        // 9:5:7.
        GameCanvas.showMessage(new StringBuffer("Bây giờ là: ").append(calendar.get(11)).append(":").append(calendar.get(12)).append(":").append(calendar.get(13)).append("\nNgày: ").append(calendar.get(5)).append(" tháng ").append(calendar.get(2) + 1).append(" năm ").append(calendar.get(1)).append(".").toString());
    }
}
