package com.cydelor.watermark;

import com.melnetor.selfie.R;

import java.util.ArrayList;
import java.util.List;

/** The watermarks the user can pick; index 0 is "none" (its picture is shown fully transparent). */
public class WatermarkFactory {

    public static List<Watermark> createWatermarkList() {
        List<Watermark> list = new ArrayList<Watermark>();
        list.add(new Watermark(R.drawable.watermark_none));
        list.add(new Watermark(R.drawable.watermark_1));
        list.add(new Watermark(R.drawable.watermark_2));
        return list;
    }
}
