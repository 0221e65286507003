package com.elnovan.wxdk.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF file. */
public class GifImageView extends View {
    private Movie movie;
    private boolean paused;
    private long start;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Loads the GIF at the file path. */
    public void setMovieResource(String path) {
        movie = Movie.decodeFile(path);
        start = 0;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) return;
        long now = SystemClock.uptimeMillis();
        if (start == 0) start = now;
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        if (!paused) movie.setTime((int) ((now - start) % duration));
        canvas.scale(getWidth() / (float) Math.max(1, movie.width()), getHeight() / (float) Math.max(1, movie.height()));
        movie.draw(canvas, 0, 0);
        if (!paused) invalidate();
    }
}
