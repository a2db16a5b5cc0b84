/*
 * Collects up to ten time-stamped points, each with value, velocity and position, then sorts them
 * by time, drops repeated times and fits a CurveFit through them. Points go in through addPoint,
 * and build must run afterwards before curveModel is set; positions, values and pointCount are
 * shared by addPoint, build and toString. evaluate maps a phase to a waveform chosen by curveType.
 * CurveSub and CurveSub2 are empty concrete subclasses.
 */
package app.compat;

import androidx.constraintlayout.core.motion.utils.CurveFit;

import java.text.DecimalFormat;

public  abstract class EasingCurve {


        protected static float twoPi = (float) (Math.PI * 2);


        protected String label;
        protected long timeOffset;
        protected int pointCount;
        /**
         * Time of each point, kept parallel by index to the rows of values; the array holds ten
         * entries and addPoint does not grow it.
         */
        protected int[] positions = new int[10];
        /**
         * One row per point: value, velocity, position, in that order.
         */
        protected float[] [] values = new float[10][3];
        protected float[] tempValues = new float[3];
        /**
         * Largest type passed to addPoint; selects the waveform in evaluate.
         */
        protected int curveType = 0;
        protected boolean hasStarted = false;
        protected CurveFit curveModel;
        protected float lastValue = Float.NaN;

    /**
     * Cases 2, 4 and 6 break to the final 1 - ret; the others return directly.
     */
    protected float evaluate(float p) {
        float ret;
        switch (curveType) {
            // Sign of p: 1 for positive, -1 for negative, 0 at zero.
            case 1:
                return Math.signum(p * twoPi);
            // 1 - |p|, e.g. p = 0.25 gives 0.75.
            case 2:
                ret = Math.abs(p);
                break;
            // Sawtooth rising from -1 to 1 per unit of p: p = 0.25 gives 1.5 % 2 - 1 = 0.5.
            case 3:
                return (p * 2 + 1) % 2 - 1;
            // Falling sawtooth after 1 - ret: p = 0.25 gives 1 - 1.5 = -0.5.
            case 4:
                ret = (p * 2 + 1) % 2;
                break;
            case 5:
                return (float) Math.cos(p * twoPi);
            // Two bumps per unit of p: p = 0 gives ret = 1 - 2 = -1, squared 1, result 0; p = 0.25
            // gives ret 0, result 1.
            case 6:
                ret = 1 - Math.abs((p * 4) % 4 - 2);
                ret = ret * ret;
                break;
            default:
                // Sine with period 1 in p, e.g. p = 0.25 gives 1.
                return (float) Math.sin(p * twoPi);
        }
        return 1 - ret;
    }

    /**
     * Add a new point to the Curve
     */
        public void addPoint(int time, float value, float velocity, int type, float pos) {
            // Appends at slot pointCount with no sorting; build puts the points in time order
            // later.
            positions[pointCount] = time;
            float[] dat = values[pointCount];
            dat[0] = value;
            dat[1] = velocity;
            dat[2] = pos;
            // Keeps the largest type seen, so adding type 6 then type 2 leaves 6.
            curveType = Math.max(curveType, type);
            pointCount++;
        }

    protected void setTimeOffset(long delay) {
        timeOffset = delay;
    }

    public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Builds the curve fit from the points added so far.
         */
        public void build(int type) {
            // With no points it only prints to stderr and leaves curveModel as it was.
            if (pointCount == 0) {
                System.err.println("Error no points added to " + label);
                return;
            }
            // Sorts times and their value rows together in place over indices 0 to pointCount-1,
            // so equal times end up adjacent.
            SplineSorter.sort(positions, values, 0, pointCount - 1);

            // First pass counts distinct times to size the arrays exactly; times 0, 50, 50, 100
            // give count 3.
            int count = 1;
            for (int i = 1; i < pointCount; i++) {
                if (positions[i] != positions[i - 1]) {
                    count++;
                }
            }
            double[] t = new double[count];
            double[][] valueList = new double[count][3];
            count = 0;
            for (int i = 0; i < pointCount; i++) {
                // Keeps only the first point of each run of equal times in sorted order.
                if (i > 0 && positions[i] == positions[i - 1]) {
                    continue;
                }
                // Times are scaled by 0.01, so a position of 50 becomes 0.5 on the fit's axis.
                t[count] = positions[i] * 0.01;
                valueList[count][0] = values[i][0];
                valueList[count][1] = values[i][1];
                valueList[count][2] = values[i][2];
                count++;
            }

            // type picks the CurveFit kind; t is strictly increasing here after sorting and
            // dropping repeats.
            curveModel = CurveFit.get(type, t, valueList);

        }

        @Override
        public String toString() {
            // Label followed by each stored point as "[time , value] " with at most two decimals,
            // e.g. label x with point (10, 1.234) gives "x[10 , 1.23] "; the order is the sorted
            // one only after build.
            String str = this.label;

            DecimalFormat df = new DecimalFormat("##.##");

            for (int i = 0; i < pointCount; i++) {
                str += "[" + positions[i] + " , " + df.format(values[i][0]) + "] ";
            }
            return str;
        }

        /**
         * Adds nothing; gives the abstract curve a class that can be instantiated.
         */
        public static class CurveSub extends EasingCurve {
        }


        /**
         * Second empty concrete subclass of the curve.
         */
        public static class CurveSub2 extends EasingCurve {
        }


        /**
         * sorts value by t so they are monotonically increasing in t
         */
        protected static class SplineSorter {

            /**
             * Iterative quicksort of t over l..r inclusive that moves the rows of w along with t,
             * using an explicit stack of (r, l) pairs instead of recursion.
             */
            static void sort(int[] t, float[][] w, int l, int r) {
// a stack of unsorted sub arrays
                int[] stack = new int[t.length + 10];
                int index = 0;

// start with the whole thing
                stack[index++] = r;
                stack[index++] = l;

// until stack is empty
                while (index > 0) {
                    // Pairs are popped l first, then r, the reverse of the push order.
                    l = stack[--index];
                    r = stack[--index];

                    // Ranges with l >= r have at most one element and are dropped as sorted.
                    if (l < r) {
                        int p = partition(t, w, l, r);

                        // Both sides of the pivot are pushed; the pivot at p is already in its
                        // final place.
                        stack[index++] = p - 1;
                        stack[index++] = l;

                        stack[index++] = r;
                        stack[index++] = p + 1;
                    }
                }
            }

            /**
             * Partitions around the last element: entries <= pivot move left, then the pivot is
             * swapped to i, which is returned. Example: times 30, 10, 20 give pivot 20, 10 moves
             * to the front, and the result is 10, 20, 30 with p = 1.
             */
            private static int partition(int a[], float[][] w, int l, int r) {
                int pivot = a[r];
                int i = l;
                for (int j = l; j < r; j++) {
                    if (a[j] <= pivot) {
                        swap(a, w, i, j);
                        i++;
                    }
                }
                swap(a, w, i, r);
                return i;
            }

            /**
             * Swaps row references in w, not their contents, so each row stays paired with its
             * time.
             */
            private static void swap(int[] a, float[][] w, int i, int j) {
                int temp = a[i];
                a[i] = a[j];
                a[j] = temp;

                float[] temp2 = w[i];
                w[i] = w[j];
                w[j] = temp2;
            }

        }
    }
