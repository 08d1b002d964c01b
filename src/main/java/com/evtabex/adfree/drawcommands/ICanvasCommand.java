/*
 * A drawing step that paints onto a given canvas and offers undo.
 */
package com.evtabex.adfree.drawcommands;

import android.graphics.Canvas;

public interface ICanvasCommand {
	void draw(Canvas canvas);
	void undo();
}
