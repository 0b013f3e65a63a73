/*
 * Traces the borders of non-zero regions in an integer raster and thins the resulting point lists.
 * traceContours scans row by row, starts a border at each unlabelled transition, walks it with the
 * two neighbour searches, writes border labels back into the map and records each border with its
 * nesting parent. removeCollinear and simplifyDouglasPeucker reduce point lists through
 * distanceToSegment.
 */
package melrelor.contour;

import java.util.ArrayList;

class ContourTracer {


    static final int DIRECTIONS = 8;

    /**
     * Inner class, so instances need an enclosing ContourTracer; traceContours stores the column
     * in x and the row in y.
     */
    public class Point2 {
        public int x;
        public int y;

        public Point2(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public Point2(Point2 point) {
            this.x = point.x;
            this.y = point.y;
        }
    }

    /**
     * One border: points follow tracing order, starting and ending on the start pixel when more
     * than one pixel is traced; id is the label written into the map.
     */
    public class Contour {
        public ArrayList<Point2> points;
        public int id;
        public int parentId;
        public boolean isOuter;
    }

    // Direction from the base pixel to an adjacent target pixel: 0 is the right neighbour,
    // then counter-clockwise up to 7; -1 if the two pixels are not adjacent.
    static int directionCode(int baseRow, int baseCol, int targetRow, int targetCol) {
        int dr = targetRow - baseRow;
        int dc = targetCol - baseCol;
        if (dr == 0 && dc == 1) {
            return 0;
        } else if (dr == -1 && dc == 1) {
            return 1;
        } else if (dr == -1 && dc == 0) {
            return 2;
        } else if (dr == -1 && dc == -1) {
            return 3;
        } else if (dr == 0 && dc == -1) {
            return 4;
        } else if (dr == 1 && dc == -1) {
            return 5;
        } else if (dr == 1 && dc == 0) {
            return 6;
        } else if (dr == 1 && dc == 1) {
            return 7;
        } else {
            return -1;
        }
    }

    /**
     * Inverse of directionCode, returning {row, col}; values outside 0..7 give null, which the
     * searches avoid by reducing modulo DIRECTIONS.
     */
    static int[] neighborAt(int row, int col, int direction) {
        if (direction == 0) {
            return new int[] {row, col + 1};
        } else if (direction == 1) {
            return new int[] {row - 1, col + 1};
        } else if (direction == 2) {
            return new int[] {row - 1, col};
        } else if (direction == 3) {
            return new int[] {row - 1, col - 1};
        } else if (direction == 4) {
            return new int[] {row, col - 1};
        } else if (direction == 5) {
            return new int[] {row + 1, col - 1};
        } else if (direction == 6) {
            return new int[] {row + 1, col};
        } else if (direction == 7) {
            return new int[] {row + 1, col + 1};
        } else {
            return null;
        }
    }

    // First non-zero neighbour, scanning counter-clockwise from the previous pixel shifted by rotation.
    static int[] findNextNonZero(int[] pixels, int width, int height, int row, int col, int prevRow, int prevCol, int rotation) {
        // Example: at (5,5) with previous (5,4), code 4 and rotation 1 give the order 5, 6, 7, 0,
        // 1, 2, 3, 4, so the previous pixel is tried last. There is no bounds check; row and col
        // must lie strictly inside the map.
        int directionCode = directionCode(row, col, prevRow, prevCol);
        int[] neighbor = null;


        for (int i = 0; i < DIRECTIONS; i++) {
            int direction = (i + directionCode + rotation + DIRECTIONS * 2) % DIRECTIONS;
            neighbor = neighborAt(row, col, direction);
            if (pixels[neighbor[0] * width + neighbor[1]] != 0) {
                break;
            }
            neighbor = null;
        }

        return neighbor;
    }

    // First non-zero neighbour, scanning clockwise from the previous pixel shifted by rotation.
    static int[] findPrevNonZero(int[] pixels, int width, int height, int row, int col, int prevRow, int prevCol, int rotation) {
        // Steps clockwise; with rotation 0 the previous pixel is tried first, e.g. code 4 gives 4,
        // 3, 2, 1, 0, 7, 6, 5. The added DIRECTIONS * 2 keeps Java's % from going negative.
        int directionCode = directionCode(row, col, prevRow, prevCol);
        int[] neighbor = null;


        for (int i = 0; i < DIRECTIONS; i++) {
            int direction = (- i + directionCode - rotation + DIRECTIONS * 2) % DIRECTIONS;
            neighbor = neighborAt(row, col, direction);
            if (pixels[neighbor[0] * width + neighbor[1]] != 0) {
                break;
            }
            neighbor = null;
        }

        return neighbor;
    }


    // Follows the borders of the non-zero regions of a width x height map and labels the
    // border pixels in place; the outer one-pixel frame of the map is cleared first.
    public ArrayList<Contour> traceContours(int[] mapping, int width, int height) {

        // 0 is background, 1 an unvisited pixel, ±n marks border n, so the first border gets 2.
        // Other input values are read as earlier labels.
        int nbd = 1;
        int lnbd;
        int j1;
        Contour contour = null;
        ArrayList<Contour> contours = new ArrayList<>();

        int i, j;
        // Zeroing the frame makes every non-zero pixel interior, so neighbour lookups stay inside
        // the array; the caller's map is modified.
        for (i = 1; i < height - 1; i++) {
            mapping[i * width] = 0;
            mapping[i * width + width - 1] = 0;
        }
        for (j = 0; j < width; j++) {
            mapping[j] = 0;
            mapping[(height - 1) * width + j] = 0;
        }

        for (i = 1; i < height - 1; i++) {
            lnbd = 1;
            for (j = 1; j < width - 1; j++) {
                int f = mapping[i * width + j];

                if (f != 0) {
                    if (mapping[i * width + j] == 1 && mapping[i * width + j - 1] == 0) {
                        nbd += 1;
                        j1 = j - 1;
                    }
                    else if (mapping[i * width + j] >= 1 && mapping[i * width + j + 1] == 0) {
                        nbd += 1;
                        j1 = j + 1;

                        if (mapping[i * width + j] > 1) {
                            lnbd = mapping[i * width + j];
                        }
                    } else {
                        if (mapping[i * width + j] != 1) {
                            lnbd = Math.abs(mapping[i * width + j]);
                        }

                        continue;
                    }

                    Contour contour1 = new Contour();
                    contour1.points = new ArrayList<>();
                    contour1.points.add(new Point2(j, i));

                    // isOuter is true only for borders entered from the left neighbour.
                    contour1.isOuter = (j1 == j - 1);
                    contour1.id = nbd;
                    contours.add(contour1);

                    // If no contour has id lnbd, as for the frame label 1, this placeholder gives
                    // isOuter true and parentId 0, so top-level outer borders get parentId 0.
                    Contour tmpContour = new Contour();
                    tmpContour.isOuter = true;
                    for (int k = 0; k < contours.size(); k++) {
                        if (contours.get(k).id == lnbd) {
                            tmpContour = contours.get(k);
                            break;
                        }
                    }

                    // Same kind as the last-met border means a shared parent; otherwise that
                    // border is the parent. Example: a hole met after crossing outer border 2 gets
                    // parentId 2; an outer border met after crossing hole 3 gets parentId 3.
                    if (tmpContour.isOuter == true) {
                        if (contour1.isOuter == true) {
                            contour1.parentId = tmpContour.parentId;
                        } else {
                            contour1.parentId = lnbd;
                        }
                    } else {
                        if (contour1.isOuter == true) {
                            contour1.parentId = lnbd;
                        } else {
                            contour1.parentId = tmpContour.parentId;
                        }
                    }

                    contour = contour1;


                    // The first neighbour clockwise from the entry side becomes (i2, j2), the last
                    // pixel before returning to the start; null means an isolated pixel.
                    int[] neighbor = findPrevNonZero(mapping, width, height, i, j, i, j1, 0);
                    if (neighbor != null) {
                        int i2 = neighbor[0];
                        int j2 = neighbor[1];
                        int i3 = i;
                        int j3 = j;

                        int i4 = neighbor[0];
                        int j4 = neighbor[1];

                        while (true) {
                            int tmpi3 = i3;
                            int tmpj3 = j3;

                            // Cannot be null: the pixel just left is non-zero and is checked last.
                            neighbor = findNextNonZero(mapping, width, height, i3, j3, i4, j4, 1);
                            i3 = neighbor[0];
                            j3 = neighbor[1];
                            contour.points.add(new Point2(j3, i3));

                            // A negative label, or a positive one with foreground on the right,
                            // fails both start tests, so the row scan never restarts this border
                            // here.
                            if (mapping[tmpi3 * width + tmpj3 + 1] == 0) {
                                mapping[tmpi3 * width + tmpj3] = -nbd;
                            } else if (mapping[tmpi3 * width + tmpj3] == 1) {
                                mapping[tmpi3 * width + tmpj3] = nbd;
                            }

                           // The start pixel has just been added again, closing the list; lnbd
                           // takes its label.
                           if ((i3 == i && j3 == j && tmpi3 == i2 && tmpj3 == j2)) {
                                if (mapping[i * width + j] != 1) {
                                    lnbd = Math.abs(mapping[i * width + j]);
                                }
                                break;
                            } else {
                                i4 = tmpi3;
                                j4 = tmpj3;
                            }
                        }
                    } else {
                        mapping[i * width + j] = -nbd;
                        if (mapping[i * width + j] != 1) {
                            lnbd = Math.abs(mapping[i * width + j]);
                        }
                    }

                }
            }
        }

        return contours;
    }

    /**
     * r is the projection parameter, clamped to the ends. Example: (1,1) against (0,0)-(2,0) gives
     * r = 2/4 = 0.5, foot (1,0), distance 1; (3,0) gives r = 1.5, so (2,0) is used.
     */
    float distanceToSegment(Point2 point, Point2 lineStart, Point2 lineEnd) {
        float x = point.x;
        float y = point.y;
        float x1 = lineStart.x;
        float y1 = lineStart.y;
        float x2 = lineEnd.x;
        float y2 = lineEnd.y;

        float dx = x2 - x1;
        float dy = y2 - y1;
        float r = (x - x1) * dx + (y - y1) * dy;
        float lengthSquared = dx * dx + dy * dy;
        // a zero-length segment measures the distance to its start point
        r = lengthSquared != 0.0f ? r / lengthSquared : -1.0f;

        float xx, yy;
        if (r < 0) {
            xx = x1;
            yy = y1;
        }
        else if (r > 1.0f) {
            xx = x2;
            yy = y2;
        } else {
            xx = x1 + r * dx;
            yy = y1 + r * dy;
        }

        dx = x - xx;
        dy = y - yy;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Drops middle points within 0.1 of the segment between their original neighbours; first and
     * last stay. Example: (0,0), (1,0), (2,0) becomes (0,0), (2,0). Short lists come back as the
     * same object, others as copies.
     */
    public ArrayList<Point2> removeCollinear(ArrayList<Point2> contour) {
        if (contour.size() <= 2) {
            return contour;
        }

        ArrayList<Point2> newPoints = new ArrayList<>();
        newPoints.add(new Point2(contour.get(0)));

        for (int i = 1; i < contour.size() - 1; ++i) {
            Point2 p1 = contour.get(i - 1);
            Point2 p2 = contour.get(i);
            Point2 p3 = contour.get(i + 1);

            float d = distanceToSegment(p2, p1, p3);

            if (d > 0.1f) {
                newPoints.add(new Point2(contour.get(i)));
            }
        }
        newPoints.add(new Point2(contour.get(contour.size() - 1)));

        return newPoints;
    }

    /**
     * Splits at the interior point farthest from the end-to-end chord when it exceeds epsilon,
     * else keeps only the ends; the shared split point is dropped once when joining. For a closed
     * contour the chord has zero length, so distances are from the start point.
     */
    public ArrayList<Point2> simplifyDouglasPeucker(ArrayList<Point2> contour, float epsilon) {
        if (contour.size() <= 2) {
            return contour;
        }

        ArrayList<Point2> simplifiedContour = new ArrayList<>();

        float max_d = 0;
        int maxDistanceIndex = -1;

        for (int i = 1; i < contour.size() - 1; ++i) {
            float d = distanceToSegment(contour.get(i), contour.get(0), contour.get(contour.size() - 1));

            if (d > max_d) {
                maxDistanceIndex = i;
                max_d = d;
            }
        }

        // Example: (0,0), (1,2), (2,0) with epsilon 1 splits at index 1 and keeps all three; with
        // epsilon 2 the distance is not greater, leaving the ends.
        if (max_d > epsilon) {
            ArrayList<Point2> firstHalf =
                    simplifyDouglasPeucker(new ArrayList<>(contour.subList(0, maxDistanceIndex + 1)),
                            epsilon);
            ArrayList<Point2> seccondHalf =
                    simplifyDouglasPeucker(new ArrayList<>(contour.subList(maxDistanceIndex, contour.size())),
                            epsilon);

            simplifiedContour.addAll(firstHalf.subList(0, firstHalf.size() - 1));
            simplifiedContour.addAll(seccondHalf);
        } else {
            simplifiedContour.add(new Point2(contour.get(0)));
            simplifiedContour.add(new Point2(contour.get(contour.size() - 1)));
        }

        return simplifiedContour;
    }
}
