/*
 * Maps the four corner points of a detected quadrilateral between coordinate spaces. Every mapping
 * and margin method first calls OrderPoints to put the corners in a fixed order. It then scales or
 * shifts those Point objects in place and returns them in a fresh list. Both steps change the
 * caller's list and its Points, so take a createCopy first when the originals are still needed.
 */
package com.ibm.ish.documentscansdk.foto.core.detection;

import android.graphics.Point;

import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PointsMapping {
	private static PointsMapping pointsMapping;

	public static PointsMapping getInstance() {

		if (pointsMapping == null)
			pointsMapping = new PointsMapping();
		return pointsMapping;
	}

	private PointsMapping() {

	}

	/**
	 * Tries every assignment of the first four entries to roles (a, b, c, d) and accepts the first
	 * where a is above d, b is above c, d is left of c and a is left of b, with y growing
	 * downward. It needs at least four entries and ignores the rest. If the strict comparisons
	 * never hold, for instance when corners share a coordinate, the list is returned unchanged.
	 */
	public List<Point> OrderPoints(List<Point> pts) {
		for (int mostTopLeftModel = 0; mostTopLeftModel < 4; mostTopLeftModel++) {
			for (int mostRightTopModel = 0; mostRightTopModel < 4; mostRightTopModel++) {
				if (mostTopLeftModel == mostRightTopModel) continue;

				for (int leastRightBottomModel = 0; leastRightBottomModel < 4; leastRightBottomModel++) {
					if ((leastRightBottomModel == mostTopLeftModel) || (leastRightBottomModel == mostRightTopModel))
						continue;

					for (int leastBottomLeftModel = 0; leastBottomLeftModel < 4; leastBottomLeftModel++) {
						if ((leastBottomLeftModel == mostTopLeftModel) || (leastBottomLeftModel == mostRightTopModel) || (leastBottomLeftModel == leastRightBottomModel))
							continue;

						// Example: [(10,10), (0,0), (0,10), (10,0)] first matches a=(0,0),
						// b=(10,0), c=(10,10), d=(0,10), giving [(0,0), (10,0), (10,10), (0,10)].
						if ((pts.get(mostTopLeftModel).y < pts.get(leastBottomLeftModel).y) &&
								(pts.get(mostRightTopModel).y < pts.get(leastRightBottomModel).y) &&
								(pts.get(leastBottomLeftModel).x < pts.get(leastRightBottomModel).x) &&
								(pts.get(mostTopLeftModel).x < pts.get(mostRightTopModel).x))
						{

							// For a tilted quadrilateral the accepted roles are rotated by one
							// corner. If a lies below c the output starts from b, and if b lies
							// below d it starts from d.
							if (pts.get(mostTopLeftModel).y > pts.get(leastRightBottomModel).y) {
								return addOrderedPointsToArray(pts, mostRightTopModel, leastRightBottomModel, leastBottomLeftModel, mostTopLeftModel);
							} else if (pts.get(mostRightTopModel).y > pts.get(leastBottomLeftModel).y) {
								return addOrderedPointsToArray(pts, leastBottomLeftModel, mostTopLeftModel, mostRightTopModel, leastRightBottomModel);
							} else {
								return addOrderedPointsToArray(pts, mostTopLeftModel, mostRightTopModel, leastRightBottomModel, leastBottomLeftModel);
							}
						}
					}
				}
			}
		}
		return pts;
	}


	// displayed image
	public List<Point> mapPointsResizedToDisplay(List<Point> resizedPoints, float factorSize) {

		// OrderPoints reorders resizedPoints itself, and the set calls below change the Points
		// held there, so the input is modified too.
		List<Point> unorderedPointsList = OrderPoints(resizedPoints);

		Point pt1 = unorderedPointsList.get(0);
		Point pt2 = unorderedPointsList.get(1);
		Point pt3 = unorderedPointsList.get(2);
		Point pt4 = unorderedPointsList.get(3);

		// Divides by factorSize and truncates: with factorSize 1.5, (300,450) becomes (200,300).
		pt1.set((int) (pt1.x / factorSize), (int) (pt1.y / factorSize));
		pt2.set((int) (pt2.x / factorSize), (int) (pt2.y / factorSize));
		pt3.set((int) (pt3.x / factorSize), (int) (pt3.y / factorSize));
		pt4.set((int) (pt4.x / factorSize), (int) (pt4.y / factorSize));

		return addPointsToArray(new ArrayList<Point>(), pt1, pt2, pt3, pt4);

	}

	//stored image
	List<Point> mapPointDisplayedToStored(List<Point> displayedPoints, float factorSize, int sampleSize) {

		List<Point> unorderedPointsList = OrderPoints(displayedPoints);

		Point pt1 = unorderedPointsList.get(0);
		Point pt2 = unorderedPointsList.get(1);
		Point pt3 = unorderedPointsList.get(2);
		Point pt4 = unorderedPointsList.get(3);

		// Scales by factorSize times sampleSize: with 1.5 and 2, (200,300) becomes (600,900).
		pt1.set((int) (pt1.x * (factorSize * sampleSize)), (int) (pt1.y * (factorSize * sampleSize)));
		pt2.set((int) (pt2.x * (factorSize * sampleSize)), (int) (pt2.y * (factorSize * sampleSize)));
		pt3.set((int) (pt3.x * (factorSize * sampleSize)), (int) (pt3.y * (factorSize * sampleSize)));
		pt4.set((int) (pt4.x * (factorSize * sampleSize)), (int) (pt4.y * (factorSize * sampleSize)));

		return addPointsToArray(new ArrayList<Point>(), pt1, pt2, pt3, pt4);

	}

	public List<Point> convertOCVPointsToPoints(com.ibm.ppsdk.core.Point[] pointMat) {

		List<Point> pointList = new ArrayList<>();

		int counter = 0;
		// Converts only the first four entries, casting each coordinate to int; a shorter array
		// yields a shorter list.
		for (com.ibm.ppsdk.core.Point pt : pointMat) {

			if (counter < 4) {
				Point myPoint = convertOCVPointToPoint(pt);
				pointList.add(myPoint);
				counter++;
			}
		}
		return pointList;
	}


	private Point convertOCVPointToPoint(com.ibm.ppsdk.core.Point pt) {

		Point myPoint = new Point();
		myPoint.set((int) (pt.x), (int) (pt.y));
		return myPoint;

	}

	public List<Point> addMargin(List<Point> resizedPoints, int marginType, int marginSize) {
		List<Point> unorderedPointsList = OrderPoints(resizedPoints);

		Point pt1 = unorderedPointsList.get(0);
		Point pt2 = unorderedPointsList.get(1);
		Point pt3 = unorderedPointsList.get(2);
		Point pt4 = unorderedPointsList.get(3);

		// Type 0 moves every corner down by marginSize, and any other type moves it right;
		// subtractMargin undoes the same shift.
		if (marginType == 0) {
			pt1.set(pt1.x, pt1.y + marginSize);
			pt2.set(pt2.x, pt2.y + marginSize);
			pt3.set(pt3.x, pt3.y + marginSize);
			pt4.set(pt4.x, pt4.y + marginSize);
			return addPointsToArray(new ArrayList<Point>(), pt1, pt2, pt3, pt4);

		} else {

			pt1.set(pt1.x + marginSize, pt1.y);
			pt2.set(pt2.x + marginSize, pt2.y);
			pt3.set(pt3.x + marginSize, pt3.y);
			pt4.set(pt4.x + marginSize, pt4.y);
			return addPointsToArray(new ArrayList<Point>(), pt1, pt2, pt3, pt4);

		}
	}

	List<Point> subtractMargin(List<Point> resizedPoints, int marginType, int marginSize) {
		List<Point> unorderedPointsList = OrderPoints(resizedPoints);

		Point pt1 = unorderedPointsList.get(0);
		Point pt2 = unorderedPointsList.get(1);
		Point pt3 = unorderedPointsList.get(2);
		Point pt4 = unorderedPointsList.get(3);

		if (marginType == 0) {
			pt1.set(pt1.x, pt1.y - marginSize);
			pt2.set(pt2.x, pt2.y - marginSize);
			pt3.set(pt3.x, pt3.y - marginSize);
			pt4.set(pt4.x, pt4.y - marginSize);
			return addPointsToArray(new ArrayList<Point>(), pt1, pt2, pt3, pt4);

		} else {

			pt1.set(pt1.x - marginSize, pt1.y);
			pt2.set(pt2.x - marginSize, pt2.y);
			pt3.set(pt3.x - marginSize, pt3.y);
			pt4.set(pt4.x - marginSize, pt4.y);
			return addPointsToArray(new ArrayList<Point>(), pt1, pt2, pt3, pt4);

		}
	}

	//Adds points to corresponding output parameters
	private List<Point> addPointsToArray(List<Point> outputPoints, Point pt1, Point pt2, Point pt3, Point pt4) {
		outputPoints.add(pt1);
		outputPoints.add(pt2);
		outputPoints.add(pt3);
		outputPoints.add(pt4);
		return outputPoints;
	}


	private List<Point> addOrderedPointsToArray(List<Point> pts, int ans1, int ans2, int ans3, int ans4) {

		// All four source values are copied before any slot is overwritten, since setting slots
		// one by one would let later reads see replaced entries.
		Point pt1 = new Point(pts.get(ans1).x, pts.get(ans1).y);
		Point pt2 = new Point(pts.get(ans2).x, pts.get(ans2).y);
		Point pt3 = new Point(pts.get(ans3).x, pts.get(ans3).y);
		Point pt4 = new Point(pts.get(ans4).x, pts.get(ans4).y);

		pts.set(0, pt1);
		pts.set(1, pt2);
		pts.set(2, pt3);
		pts.set(3, pt4);

		return pts;
	}

	/**
	 * New Point objects, so the copy is unaffected by the in-place edits of the other methods.
	 */
	public List<Point> createCopy(List<Point> source) {
		int depth = source.size();
		// Copy the source list objects
		List<Point> copy = new ArrayList<Point>(depth);
		for (Point p : source) {
			copy.add(new Point(p.x, p.y));
		}
		return copy;
	}

	public double getAveragePointDisplacement(List<Point> cornerPoints1, List<Point> cornerPoints2) {

		// Returns -1 if either list is null or empty or the sizes differ. Otherwise both lists are
		// ordered in place (each needs at least four entries) and the mean Euclidean distance
		// between matching corners is returned. Example: every corner offset by (3,4) gives 5.0.
		double displacement = -1;
		if (!(CollectionUtils.isNullOrEmpty(cornerPoints1)) && !(CollectionUtils.isNullOrEmpty(cornerPoints2))) {
			if ((cornerPoints1.size() == cornerPoints2.size())) {
				List<Point> sortedpoint1 = OrderPoints(cornerPoints1);
				List<Point> sortedpoint2 = OrderPoints(cornerPoints2);
				displacement = 0;
				for (int i = 0; i < sortedpoint1.size(); i++) {
					Point pnt1 = sortedpoint1.get(i);
					Point pnt2 = sortedpoint2.get(i);
					displacement = displacement + Math.sqrt(Math.pow(pnt2.x - pnt1.x, 2) + Math.pow(pnt2.y - pnt1.y, 2));
				}
				displacement /= sortedpoint1.size();
			}
		}
		return displacement;
	}
}
