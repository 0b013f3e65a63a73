/*
 * Declares two callback interfaces for detection components, both extending
 * com.megvii.meglive_sdk.base.b. Each offers face info, a name or tag, start and stop calls,
 * binding to a Frame and a GPU view, size and other integer setters, and a final disposal call.
 */
package framework.detect;

import framework.frame.Frame;

public final class DetectCallbacks {
	
	/**
	 * Offers begin, end and dispose where Listener offers start, stop and release.
	 */
	public interface Observer2 extends com.megvii.meglive_sdk.base.b {
		
		void begin();
		
		void end();
		
		void attachView(Frame frame, com.megvii.meglive_sdk.opengl.a.a_2 gpuView);
		
		void setEnabled(boolean ok);
		
		com.megvii.meglive_sdk.detect.entity.b getFaceInfo();
		
		String getTag();
		
		void setBounds(int lwidth, int lheight);
		
		void setRange(int first, int second);
		
		void setLevel(int level);
		
		int getOffset();
		
		void setDuration(int duration, int count, int level);

		void dispose();
	}

	public interface Listener extends com.megvii.meglive_sdk.base.b {

		com.megvii.meglive_sdk.detect.entity.b getFaceInfo();

		void start();

		void stop();

		void reset();

		String getName();
		
		void bindView(Frame frame, com.megvii.meglive_sdk.opengl.a.a_2 gpuView);
		
		void setRegion(int top, int bottom, int height);
		
		void setSize(int width, int height);
		
		void setRunning(boolean preparing);
		
		void setStatus(int step);

		void setProgress(int progress);

		void setMode(int mode);

		void release();
	}
}
