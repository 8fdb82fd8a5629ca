/*
 * Shows one floor of the map and draws its named places, the current route, the start, end and
 * current-position markers on top of the picture. Every overlay is kept in floor coordinates and
 * turned into view pixels through Map, so pan and zoom only ever change m_matrix, and ApplyMatrix
 * rebuilds the picture's matrix from it after each change. Touches go to the pinch detector first
 * and to the drag/tap detector only while no pinch runs. A tap in picking mode is mapped back
 * through the inverse matrix, stored in RouteSetting's static fields and reported to
 * MainActivity's handler. CenterOn waits in m_pendingCenter until onSizeChanged gives the view a
 * size.
 */
package com.example.indoornavixxyxy;

import Map.MapInfo;
import Map.Node;
import Map.NodeInfo;
import Map.RouteInfo;

import FentaTra.MyPointNew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One floor's view. Everything it holds is in floor coordinates (width x height, mapconfig's
 * width1 x height1); m_matrix maps them to view pixels, and the floor picture is stretched over
 * them. Drag pans and stops positions recentring the view (until menu 3), a pinch zooms between
 * ScaleConfig.s_fScale[0] and [2] times the fitted size, and a single tap sets the start or end
 * point while RouteSetting.curtype asks for one.
 */
public class TouchImageView extends ImageView {
	/**
	 * Zero-based; the floor number used in MyPointNew and compared in SetStartPos/SetEndPos is
	 * m_iIndex + 1.
	 */
	int m_iIndex;
	int m_iWidth;
	int m_iHeight;
	Matrix m_matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size; 0 means onSizeChanged has not fitted the floor yet.
	 */
	float m_fZoom = 0;
	Point m_pendingCenter = null;

	/**
	 * Only nodes that have a positive typeNode and a non-empty name, filled by SetMapNodes.
	 */
	List<NodeInfo> m_lPlaces = new ArrayList<NodeInfo>();
	Point m_curPoint = null;
	Point m_start = null;
	Point m_end = null;
	bookInfo m_book = null;
	RouteInfo m_route = null;
	/**
	 * -1000 is the "no further floor" value; onDraw writes the next-floor label only when this is
	 * above 0.
	 */
	int m_iNextFloor = -1000;

	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector m_gesture;
	private ScaleGestureDetector m_scale;

	public TouchImageView(Context context, int index, String mapName, int width, int height) {
		super(context);
		m_iIndex = index;
		m_iWidth = width;
		m_iHeight = height;
		setScaleType(ScaleType.MATRIX);
		setImageResource(getResources().getIdentifier(mapName, "drawable", context.getPackageName()));
		m_paint.setTextSize(18);
		m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The scroll distances are positive when the finger moves left or up, so they are
				// negated to move the map with the finger.
				m_matrix.postTranslate(-dx, -dy);
				ApplyMatrix();
				((MainActivity) getContext()).SetGuideFlag(false);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return OnTap(e.getX(), e.getY());
			}
		});
		m_scale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new zoom to the allowed range and scales by the ratio, so m_matrix's
				// scale keeps tracking m_fZoom; e.g. at zoom 2 with factor 1.5 and upper limit
				// 2.5, zoom becomes 2.5 and the matrix is scaled by 1.25 about the pinch centre.
				float zoom = Math.max(ScaleConfig.s_fScale[0],
						Math.min(ScaleConfig.s_fScale[2], m_fZoom * detector.getScaleFactor()));
				m_matrix.postScale(zoom / m_fZoom, zoom / m_fZoom, detector.getFocusX(), detector.getFocusY());
				m_fZoom = zoom;
				ApplyMatrix();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The m_fZoom check makes the fit happen only on the first real size; later size changes
		// keep the user's pan and zoom.
		if (m_fZoom == 0 && w > 0 && h > 0) {
			// The first size fits the floor into the view, zoomed by the start factor and centred.
			m_fZoom = ScaleConfig.s_fScale[1];
			// Example: a 800 x 600 floor in a 400 x 400 view gives min(0.5, 0.667) = 0.5; with a
			// start factor of 1 the floor covers 400 x 300 and is moved down by 50 to sit centred.
			float s = Math.min((float) w / m_iWidth, (float) h / m_iHeight) * m_fZoom;
			m_matrix.setScale(s, s);
			m_matrix.postTranslate((w - m_iWidth * s) / 2, (h - m_iHeight * s) / 2);
		}
		if (m_pendingCenter != null) {
			CenterOn(m_pendingCenter);
		}
		ApplyMatrix();
	}

	private void ApplyMatrix() {
		// The picture is first stretched from its own pixel size to the floor size, then m_matrix
		// is applied, so the picture lines up with overlays drawn through Map; with no drawable,
		// or one without a size, only m_matrix is used.
		Matrix m = new Matrix();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			m.setScale((float) m_iWidth / d.getIntrinsicWidth(), (float) m_iHeight / d.getIntrinsicHeight());
		}
		m.postConcat(m_matrix);
		setImageMatrix(m);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the rest of each gesture coming to this view; skipping the drag
		// detector during a pinch stops a pinch from also panning.
		m_scale.onTouchEvent(event);
		if (!m_scale.isInProgress()) {
			m_gesture.onTouchEvent(event);
		}
		return true;
	}

	private boolean OnTap(float vx, float vy) {
		// Outside picking mode the tap is not consumed and nothing is stored.
		if (RouteSetting.curtype != 1 && RouteSetting.curtype != 2) {
			return false;
		}
		Matrix inverse = new Matrix();
		// The inverse takes a view pixel back to floor coordinates; with scale 0.5 and offset
		// (0,50), a tap at (150,150) becomes (300,200).
		m_matrix.invert(inverse);
		float[] pt = { vx, vy };
		inverse.mapPoints(pt);
		int floor = m_iIndex + 1;
		int x = Math.round(pt[0]);
		int y = Math.round(pt[1]);
		Message m = new Message();
		// Message 7 reports a start and 8 an end, each carrying the tapped floor point.
		if (RouteSetting.curtype == 1) {
			RouteSetting.type1 = 2;
			RouteSetting.floor1 = floor;
			RouteSetting.x1 = x;
			RouteSetting.y1 = y;
			m.what = 7;
		} else {
			RouteSetting.type2 = 2;
			RouteSetting.floor2 = floor;
			RouteSetting.x2 = x;
			RouteSetting.y2 = y;
			m.what = 8;
		}
		// Resetting curtype makes further taps do nothing until another point is asked for.
		RouteSetting.curtype = 0;
		m.obj = new MyPointNew(floor, x, y);
		MainActivity act = (MainActivity) getContext();
		act.mHandler.sendMessage(m);
		act.mHandler.sendEmptyMessage(3);
		return true;
	}

	public void SetMapNodes(MapInfo info) {
		m_lPlaces.clear();
		for (NodeInfo node : info.nodelist) {
			if (node.typeNode > 0 && node.strName.length() > 0) {
				m_lPlaces.add(node);
			}
		}
		invalidate();
	}

	public void SetCurPoint(Point pnt) {
		m_curPoint = pnt;
		invalidate();
	}

	public MyPointNew GetCurPos() {
		return m_curPoint == null ? null : new MyPointNew(m_iIndex + 1, m_curPoint.x, m_curPoint.y);
	}

	public void SetStartPos(int floor, int x, int y) {
		// A point on another floor clears this floor's marker, so giving the same call to every
		// floor view leaves the marker on one view only.
		m_start = floor == m_iIndex + 1 ? new Point(x, y) : null;
		invalidate();
	}

	public void SetEndPos(int floor, int x, int y, bookInfo info) {
		m_end = floor == m_iIndex + 1 ? new Point(x, y) : null;
		m_book = info;
		invalidate();
	}

	public MyPointNew GetEndPos() {
		return m_end == null ? null : new MyPointNew(m_iIndex + 1, m_end.x, m_end.y);
	}

	public void SetRoute(RouteInfo route, int nextFloor) {
		m_route = route;
		m_iNextFloor = nextFloor;
		invalidate();
	}

	public void ShowCurPos() {
		if (m_curPoint != null) {
			CenterOn(m_curPoint);
		}
	}

	public void ShowEndPos() {
		if (m_end != null) {
			CenterOn(m_end);
		}
	}

	private void CenterOn(Point p) {
		// Width or height is still 0 before layout.
		if (getWidth() == 0 || getHeight() == 0) {
			// Not laid out yet (a hidden floor): centre once the view has its size.
			m_pendingCenter = p;
			return;
		}
		m_pendingCenter = null;
		float[] pt = Map(p.x, p.y);
		// Moves the map so the point's pixel lands on the view centre, without changing the zoom;
		// a point at (100,300) in a 400 x 400 view is moved by (100,-100).
		m_matrix.postTranslate(getWidth() / 2f - pt[0], getHeight() / 2f - pt[1]);
		ApplyMatrix();
	}

	/**
	 * Leaves out the picture's own stretch, because all overlays are already in floor coordinates.
	 */
	float[] Map(int x, int y) {
		float[] pt = { x, y };
		m_matrix.mapPoints(pt);
		return pt;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		m_paint.setStyle(Paint.Style.FILL);
		for (NodeInfo node : m_lPlaces) {
			float[] pt = Map(node.x, node.y);
			m_paint.setColor(Color.DKGRAY);
			canvas.drawCircle(pt[0], pt[1], 3, m_paint);
			canvas.drawText(node.strName, pt[0] + 5, pt[1] - 5, m_paint);
		}
		// The path follows lNodes in order, starting at the first node; an empty route draws
		// nothing.
		if (m_route != null && m_route.lNodes.size() > 0) {
			Path path = new Path();
			for (Node node : m_route.lNodes) {
				float[] pt = Map(node.x, node.y);
				if (path.isEmpty()) path.moveTo(pt[0], pt[1]);
				else path.lineTo(pt[0], pt[1]);
			}
			m_paint.setColor(Color.rgb(255, 140, 0));
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(5);
			canvas.drawPath(path, m_paint);
			// Fill is put back so the labels and markers drawn after the route are solid.
			m_paint.setStyle(Paint.Style.FILL);
			if (m_iNextFloor > 0) {
				float[] pt = Map(m_route.GetEndNode().x, m_route.GetEndNode().y);
				m_paint.setColor(Color.MAGENTA);
				canvas.drawText("前往" + m_iNextFloor + "层", pt[0] + 8, pt[1] + 20, m_paint);
			}
		}
		// Drawn in this order so the current position sits above the end, and the end above the
		// start.
		if (m_start != null) {
			DrawMarker(canvas, m_start, Color.rgb(0, 160, 0), "起点");
		}
		if (m_end != null) {
			DrawMarker(canvas, m_end, Color.RED, m_book != null ? m_book.bookname : "终点");
		}
		if (m_curPoint != null) {
			DrawMarker(canvas, m_curPoint, Color.BLUE, null);
		}
	}

	private void DrawMarker(Canvas canvas, Point p, int color, String text) {
		float[] pt = Map(p.x, p.y);
		m_paint.setColor(color);
		// The radius is in view pixels, so markers keep their size at any zoom.
		canvas.drawCircle(pt[0], pt[1], 10, m_paint);
		if (text != null) {
			canvas.drawText(text, pt[0] + 12, pt[1] + 6, m_paint);
		}
	}
}
