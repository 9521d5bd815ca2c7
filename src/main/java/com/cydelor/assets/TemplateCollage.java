// Format: <title>/template.json = {"cells": [[left, top, right, bottom], ...]}, the cells of a square collage in unit coordinates (0..1), in the order photos fill them; the first number in <title> is the cell count.
package com.cydelor.assets;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One collage template: its title (the folder it was read from) and its cells. Two templates are
 * the same when their titles are.
 */
public class TemplateCollage {
    public static final String FILE = "template.json";

    private final String mTitle;
    private final List<RectF> mCells;

    public TemplateCollage(String title, List<RectF> cells) {
        mTitle = title;
        mCells = Collections.unmodifiableList(new ArrayList<>(cells));
    }

    /** Throws when there is no cell or a cell is empty or leaves the unit square. */
    public static TemplateCollage parse(String title, String json) throws JSONException {
        JSONArray cells = new JSONObject(json).getJSONArray("cells");
        List<RectF> list = new ArrayList<>();
        for (int i = 0; i < cells.length(); i++) {
            JSONArray c = cells.getJSONArray(i);
            RectF r = new RectF((float) c.getDouble(0), (float) c.getDouble(1),
                    (float) c.getDouble(2), (float) c.getDouble(3));
            if (r.left < 0 || r.top < 0 || r.right > 1 || r.bottom > 1 || r.left >= r.right || r.top >= r.bottom) {
                throw new JSONException("bad cell " + i + " in " + title);
            }
            list.add(r);
        }
        if (list.isEmpty()) {
            throw new JSONException("no cells in " + title);
        }
        return new TemplateCollage(title, list);
    }

    public String getTitle() {
        return mTitle;
    }

    public int getCellCount() {
        return mCells.size();
    }

    public List<RectF> getCells() {
        return mCells;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TemplateCollage && mTitle.equals(((TemplateCollage) o).mTitle);
    }

    @Override
    public int hashCode() {
        return mTitle.hashCode();
    }
}
