/*
 * Replays a numbered sequence of frames from an asset directory. Each tick sends the current frame
 * and draws its bitmap, then loadFrame moves to the next frame_NNN file and the base class reloads
 * it. When no next file exists, a ShutdownEvent is posted on the default EventBus.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.graphics.Canvas;

import com.lanlazo.misnap.events.ShutdownEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Provides replay of a series of image frames stored in an asset directory.
 */
public class ReplayFrameSource extends BaseFrameSource {

	protected int frameIndex;
	protected int frameCount;
	protected String assetDir;

	public ReplayFrameSource(Context context, String assetDir, int format, int source, boolean frontCamera, int rotation) {
		super(context, assetDir, format, source, frontCamera, rotation);
		this.assetDir = assetDir;
		// Numbering starts at 1, so start looks for frame_001 first.
		frameIndex = 1;
	}

	@Override
	public void startPreview() {
		if (ready && listener != null) {
			// Spread the replay of all frames over about ten seconds
			int delay = 500;
			if (frameCount > 0) {
				// frameCount is set during start's first lookup; for example, 40 files give 250 ms
				// per frame, while an empty directory keeps 500 ms.
				delay = 10000 / frameCount;
			}
			final int finalDelay = delay;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The loop stops rescheduling itself once listener or surfaceHolder is null.
					if (listener != null && surfaceHolder != null) {
						// Send frame data to the MiSnap core
						listener.onFrame(frameData);
						// Show the preview UI
						Canvas canvas = surfaceHolder.lockCanvas();
						if (null != canvas) {
							canvas.drawBitmap(bitmap, 0, 0, null);
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
						loadFrame();

						handler.postDelayed(this, finalDelay);
					}
				}
			}, delay);
		}
	}

	private String findFrameFile(int no, String ext) {
		// Pads to three digits, so 7 becomes 007; the name is matched with this as a prefix and
		// the extension as a suffix.
		String pad = String.format("%03d", no);
		Context context = contextRef.get();
		if (context != null) {
			try {
				String[] files = context.getAssets().list(assetDir);
				// Counts every entry in the directory, not just matching frames.
				frameCount = files.length;
				for (String file : files) {
					if (file.startsWith("frame_" + pad) && file.endsWith(ext)) {
						return assetDir + "/" + file;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected boolean loadFrame() {
		String ext = format == 101 ? "yuv" : "jpg";
		// The post-increment loads the current index and advances for the next tick.
		fileName = findFrameFile(frameIndex++, ext);
		if (fileName == null) {
			EventBus.getDefault().post(new ShutdownEvent(5,
					"RESULT_ERROR_REPLAY_FINISHED"));
		}

		return super.loadFrame();
	}
}
