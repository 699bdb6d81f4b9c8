/*
 * Splits an android.graphics.Matrix into translation, per-axis scale and a rotation angle, and
 * returns them as an immutable Info. Only affine matrices are accepted. The isMove flag picks
 * between two formulas for the same parts.
 */
package jp.co.pelmetro.squaready;

import android.graphics.Matrix;

public class MatrixInfo {
    /**
     * ログ用のタグ。
     */
    private static final String TAG = "MatrixInfo";

    /**
     * 自分自身の参照。
     */
    @SuppressWarnings("unused")
    private final MatrixInfo self = this;

    /**
     * theta comes from Math.atan, so it is in radians between -π/2 and π/2.
     */
    public static class Info {
        public final double dx;
        public final double dy;
        public final double sx;
        public final double sy;
        public final double theta;

        public Info(double dx, double dy, double sx, double sy, double theta) {
            this.dx = dx;
            this.dy = dy;
            this.sx = sx;
            this.sy = sy;
            this.theta = theta;
        }

        @Override
        public String toString() {
            return "dx=" + dx + " dy=" + dy + " sx=" + sx + " sy=" + sy + " theta=" + theta;
        }
    }

    public static Info decomposition(Matrix matrix, boolean isMove) {
        final float[] v = new float[9];
        matrix.getValues(v);

        // A bottom row other than 0, 0, 1 means perspective, which these formulas cannot express.
        if (v[Matrix.MPERSP_0] != 0.0f || v[Matrix.MPERSP_1] != 0.0f || v[Matrix.MPERSP_2] != 1.0f) {
            // アフィン変換以外対応しない
            throw new IllegalArgumentException("this matrix is not supported");
        }

        final double dx;
        final double dy;
        final double sx;
        final double sy;
        final double theta;

        if (isMove) {
            // Example: a 30° rotation with scale 2 has MSCALE_X ≈ 1.732 and MSKEW_Y = 1, so theta
            // = atan(0.577) = 30° and sx = 1.732 / cos 30° = 2.
            theta = Math.atan(v[Matrix.MSKEW_Y] / v[Matrix.MSCALE_X]);

            final double cos = Math.cos(theta);
            final double sin = Math.sin(theta);

            // The translation is rotated back by theta: dx = tx·cos + ty·sin, and dy below works
            // out to ty·cos − tx·sin, so both are in the rotated frame rather than raw MTRANS
            // values.
            dx = v[Matrix.MTRANS_X] * cos + v[Matrix.MTRANS_Y] * sin;

            if (cos != 0.0) {
                sx = v[Matrix.MSCALE_X] / cos;
                sy = v[Matrix.MSCALE_Y] / cos;
                dy = (v[Matrix.MTRANS_Y] - sin * dx) / cos;
            } else {
                sx = v[Matrix.MSKEW_Y] / sin;
                sy = -v[Matrix.MSKEW_X] / sin;
                dy = (v[Matrix.MTRANS_X] - cos * dx) / -sin;
            }
        } else {
            // Here the translation is taken as stored, and theta comes from MSKEW_X instead,
            // negated because a rotation puts minus sine times scale in that entry.
            dx = v[Matrix.MTRANS_X];
            dy = v[Matrix.MTRANS_Y];
            theta = Math.atan(-v[Matrix.MSKEW_X] / v[Matrix.MSCALE_X]);

            final double cos = Math.cos(theta);
            final double sin = Math.sin(theta);

            if (cos != 0.0) {
                sx = v[Matrix.MSCALE_X] / cos;
                sy = v[Matrix.MSCALE_Y] / cos;
            } else {
                sx = -v[Matrix.MSKEW_X] / sin;
                sy = v[Matrix.MSKEW_Y] / sin;
            }
        }

        return new Info(dx, dy, sx, sy, theta);
    }
}
