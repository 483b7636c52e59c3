package app.map3;

import org.oscim.f.d;

public class RotationLayer extends d {
	private float heading;
	private float targetHeading;
	private int mode = 1;
	private boolean enabled = false;

	public RotationLayer() {
	}
	
	public void setMode(int pref) {
		if (pref == mode)
			return;
		
		switch (pref) {
		case 1:
			// Seeds the value mode 1 draws with the angle mode 4 last drew, 360 minus the heading,
			// so the switch does not jump.
			a.d = 360 - heading; 
			break;
		case 4:
			heading = 360 - a.d;
			break;
		case 2: 
			a.d = 360 - heading; 
			break;
		}
		
		mode = pref;
	}

	public void reset() {
		heading = 0;
		targetHeading = 0;
		a.d = 0;
	}

	public void computeTarget(float current) {
		// Takes the shorter turn: heading 350 with current 10 gives -340, then 20, so the target
		// is 370.
		float d = current - heading;
		if (d > 180) {
			d = -(360 -d);
		} else if (d < -180) 
			d = 360 + d;
		targetHeading = heading + d;
	}

	@Override
	protected void a() {
		float angle = 0;
		float t = 0;
		switch (mode) {
		case 1:
			angle = a.d;
			t = a.e;
			break;
		case 4:
			// Smooth the heading towards the target
			angle = heading * 0.9f  + targetHeading * 0.1f;
			// Angle and target shift by 360 together so their difference is kept.
			if (angle > 360) { 
				angle -= 360;
				targetHeading -= 360;
			}
			if (angle < 0) {
				angle += 360;
				targetHeading += 360;
			}
			heading = angle;
			angle = 360 - heading;
			t = a.e;
			break;
		case 2: 
			angle = a.d;
			break;
		}
		this.e.a(angle, 0, 0, 1);
		i.a(t, 1, 0, 0);
		this.e.c(i);
		f.a(this.e);
		g_2.a(b, f);
		h.b(p, p, 1f);
		i.d(this.e);
		i.c(h);
		h.a(i, d);
		// Hook receiving the drawn angle.
		onRotationChanged(angle);
	}
	/** Update the UI control attached to the rotation layer */
	public void onRotationChanged(float angle) {	
	}

	@Override
	public synchronized void a(float dx, float dy) {
		super.a(dx, dy);
		onMapUpdated();
	}
	
	@Override
	public boolean a(float scale, float px, float py) {
		super.a(scale, px, py);
		onViewChanged(scale, px, py);
		return true;
	}
	
	@Override
	public void a(org.oscim.c.f position) {
		super.a(position);
		onPositionChanged(position);
	}

	/** Drag handling UI control attached to the rotation layer */
	public void onMapUpdated() {
		
	}
	
	/** Update the UI control attached to the rotation layer */
	protected void onViewChanged(float scale, float px, float py) {	
	}
	
	/** Update the UI control attached to the rotation layer */
	public void onPositionChanged(org.oscim.c.f position) {	
	}

}
