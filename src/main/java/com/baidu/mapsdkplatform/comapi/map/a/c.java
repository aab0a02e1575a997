/*
 * Manages a trace layer drawn on either a surface-based or a texture-based map view. A constructor
 * attaches one layer object to the view. c(TraceOverlay) turns an overlay's points, colour, width
 * and animation settings into a geometry on that layer, while b(TraceOverlay) clears the layer and
 * hands work to a background executor. Engine messages 65302 and 65303 are registered by a() and
 * removed by c(); they reach the inner handler on the main looper and are forwarded to the
 * TraceAnimationListener. c() also detaches the layer and sets the flag that d() reports.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.map.track.TraceAnimationListener;
import com.baidu.mapapi.map.track.TraceOptions;
import com.baidu.mapapi.map.track.TraceOverlay;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.MapSurfaceView;
import com.baidu.platform.comapi.map.MapTextureView;
import com.baidu.platform.comapi.map.ag;
import com.baidu.platform.comapi.map.ap;
import com.baidu.platform.comapi.map.ar;
import com.baidu.platform.comapi.util.h;
import com.baidu.platform.comapi.util.i;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.ArrayList;
import java.util.List;

public class c {
	/**
	 * Picks which view c() removes the layer from, so it must match the constructor that ran.
	 */
	private int c_3 = 1; // 1: surface view, 2: texture view
	com.baidu.mapsdkplatform.comapi.map.a.a a;
	private MapSurfaceView g;
	com.baidu.mapsdkplatform.comapi.map.d b;

	private MapTextureView h;
	private TraceAnimationListener d;
	private b f;
	/**
	 * Created with the instance, so it exists even when a constructor returned early and left the
	 * other fields null.
	 */
	private a e = new a();

	/**
	 * Volatile so a teardown done on one thread is seen by d() on another.
	 */
	private volatile boolean i_2 = false;

	public c(MapSurfaceView surfaceView) {
		// With a null view, a, b, g and h stay null, and the methods that check a return without
		// doing anything.
		if (surfaceView == null) {
			return;
		}

		this.a = new com.baidu.mapsdkplatform.comapi.map.a.a();
		this.g = surfaceView;
		this.b = surfaceView.getBaseMap();
		// The layer is added before it is made visible, and the same object is later passed to
		// removeOverlay in c().
		surfaceView.addOverlay(this.a);
		this.a.SetOverlayShow(true);
		c_3 = 1;
	}

	public c(MapTextureView textureView) {
		if (textureView == null) {
			return;
		}

		a = new com.baidu.mapsdkplatform.comapi.map.a.a();
		this.h = textureView;
		this.b = textureView.getBaseMap();
		textureView.addOverlay(a);
		a.SetOverlayShow(true);
		c_3 = 2;
	}

	// Tears down this controller when a trace is given and the layer exists; always reports false
	private boolean a(TraceOverlay o) {
		if (o != null && a != null) {
			c();
		}
		return false;
	}

	/**
	 * Static bridge that lets code holding a controller reach the private a(TraceOverlay).
	 */
	static boolean access$9500(c controller, TraceOverlay o) {
		return controller.a(o);
	}

	final void b(TraceOverlay o) {
		if (o == null || a == null) {
			return;
		}

		// The old geometry is cleared on the calling thread before the task is queued on the
		// executor.
		a.clear();

		i.b().execute(new f(this, o));
	}

	final void c(TraceOverlay overlay) {
		if (a == null || overlay == null) {
			return;
		}

		boolean animate = overlay.isAnimate();
		// Animation settings are handed to the layer before the geometry is added.
		a.a(animate, overlay.getAnimationTime(),
				overlay.getAnimationDuration(), overlay.getAnimationType());

		ap point = new ap().a(-15794282).b(14);

		ag geometry = new ag(point);
		// Null points give a null list here, because d returns null in that case.
		geometry.a(d(overlay));
		ar line = new ar().d(1032).a(overlay.getColor())
				.b(overlay.getWidth());
		geometry.a(line);
		// The track-move flag is copied onto the geometry itself rather than onto the line style.
		geometry.c = overlay.isTrackMove();

		a.a(geometry);
	}

	/**
	 * Converts each LatLng with CoordUtil.ll2mc and keeps the input order; an empty point list
	 * yields an empty list.
	 */
	private List<GeoPoint> d(TraceOverlay overlay) {
		if (overlay == null || overlay.getPoints() == null) {
			return null;
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		for (LatLng point : overlay.getPoints()) {
			geoPoints.add(CoordUtil.ll2mc(point));
			builder.include(point);
		}
		return geoPoints;
	}

	public TraceOverlay a(TraceOptions options) {
		if (options == null) {
			return null;
		}

		TraceOverlay overlay = options.getOverlay();

		// f is only assigned in a(), so calling this before a() gives the overlay a null listener.
		overlay.mListener = f;

		// The overlay is returned at once, while the queued task runs later on the executor.
		i.b().execute(new e(this, overlay));

		return overlay;
	}

	/**
	 * Must run before a(TraceOptions) so that new overlays get the listener, and must pair with
	 * c(), which unregisters the same two message codes.
	 */
	public void a() {
		f = new d(this);
		MessageProxy.registerMessageHandler(65302, e);
		MessageProxy.registerMessageHandler(65303, e);
	}

	public void a(TraceAnimationListener listener) {
		this.d = listener;
	}

	public void b() {
		if (this.a == null) {
			return;
		}

		this.a.clear();
		// The layer is emptied first and then told to refresh through its a().
		this.a.a();
	}

	public void c() {
		MessageProxy.unRegisterMessageHandler(65302, e);
		MessageProxy.unRegisterMessageHandler(65303, e);

		// Only the view type recorded in c_3 is used, and a null view is skipped.
		if (c_3 == 1 && g != null) {
			g.removeOverlay(a);
		} else if (c_3 == 2 && h != null) {
			h.removeOverlay(a);
		}

		if (d != null) {
			d = null;
		}

		// Set last, after the handlers and the layer are gone; d() returns it.
		i_2 = true;
	}

	public boolean d() {
		return i_2;
	}

	private class a extends h {

		a() {
			// Bound to the main looper, so listener callbacks always run on the UI thread.
			super(Looper.getMainLooper());
		}

		@Override
		public void a(Message msg) {
			if (msg.what == 65302) {
				// Only progress values from 1 to 1000 are reported, divided by 10 with integer
				// division, so 505 gives 50 and 1000 gives 100.
				if (msg.arg1 > 0 && msg.arg1 <= 1000) {
					if (d != null)
						d.onTraceAnimationUpdate(msg.arg1 / 10);
				}
				// Checked separately from the progress value, so a single message can report both
				// progress and finish.
				if (msg.arg2 == 1) { // animation finished
					if (d != null)
						d.onTraceAnimationFinish();
				}
			} else if (msg.what == 65303) {
				if (d == null) {
					return;
				}
				// Both fields are scaled down by 100, with arg2 as the first argument; for
				// example, arg2 1234567 becomes 12345.67. The point is then converted with
				// CoordUtil.mc2ll before it is reported.
				GeoPoint geoPoint = new GeoPoint(
						(float) msg.arg2 / 100.0F,
						(float) msg.arg1 / 100.0F);

				LatLng point = CoordUtil.mc2ll(geoPoint);
				d.onTraceUpdatePosition(point);
			}
		}

	}
}
