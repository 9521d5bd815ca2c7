/*
 * Checks EditorHistory, a shared singleton, for undo, redo, dropping the redo branch on a new edit
 * and its size cap. It also checks that EditEngine refuses stamps without an image, caps their
 * number and composites them only into the saved bitmap.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditEngineTest {

    /**
     * Returns a mutable 60x60 bitmap of one colour, whose centre is pixel (30, 30).
     */
    private static Bitmap plain(int color) {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void historyUndoesRedoesAndDropsTheRedoBranchOnANewEdit() {
        EditorHistory h = EditorHistory.getInstance();
        // The singleton may hold entries from earlier use, so clearing it makes the counts below
        // exact.
        h.clear();
        Bitmap opened = plain(Color.WHITE);
        h.addHistory(opened);
        opened.eraseColor(Color.BLACK); // the history holds a copy
        h.addHistory(plain(Color.RED));
        assertEquals(Color.WHITE, h.undo().getPixel(0, 0));
        // The first entry is the bottom of the history, so a further undo returns null.
        assertNull(h.undo());
        assertEquals(Color.RED, h.redo().getPixel(0, 0));
        h.undo();
        // A new edit after an undo drops the red entry that redo would otherwise have returned.
        h.addHistory(plain(Color.BLUE));
        assertFalse(h.canRedo());
        // MAX_COUNT + 2 adds overflow the cap, so MAX_COUNT entries remain and undo stops at the
        // bottom one; with a cap of 10, twelve adds leave 10 entries and 9 undos.
        for (int i = 0; i < EditorHistory.MAX_COUNT + 2; i++) {
            h.addHistory(plain(Color.GREEN));
        }
        int undos = 0;
        while (h.undo() != null) {
            undos++;
        }
        assertEquals(EditorHistory.MAX_COUNT - 1, undos);
    }

    @Test
    public void stampsStopAtTheLimitAndAreCompositedOnlyOnSave() {
        EditEngine engine = new EditEngine();
        // With no image loaded, addStamp refuses the stamp and returns false.
        assertFalse(engine.addStamp(plain(Color.RED)));
        engine.loadImage(plain(Color.WHITE));
        for (int i = 0; i < CtrlTransListWidget.MAX_COUNT; i++) {
            assertTrue(engine.addStamp(plain(Color.RED)));
        }
        assertFalse(engine.addStamp(plain(Color.RED)));
        assertEquals(CtrlTransListWidget.MAX_COUNT, engine.getStampCount());
        assertTrue(engine.isModified());
        // The saved bitmap shows a stamp at its centre while the edit bitmap stays white, so
        // stamps stay separate from the image until saving.
        assertEquals(Color.RED, engine.saveToBitmap().getPixel(30, 30));
        assertEquals(Color.WHITE, engine.getEditBitmap().getBitmap().getPixel(30, 30));
        // reset clears the stamps and the modified flag together.
        engine.reset();
        assertEquals(0, engine.getStampCount());
        assertFalse(engine.isModified());
    }
}
