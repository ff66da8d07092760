package app.ui;

/** A listener for color selection events. */
public interface OnColorSelectedListener { void onColorSelected(int color); }
