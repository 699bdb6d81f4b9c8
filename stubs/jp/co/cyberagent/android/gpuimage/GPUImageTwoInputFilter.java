// Stands in for GPUImage's GPUImageTwoInputFilter: a filter with a second input bitmap.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap bitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        super(null, fragmentShader);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
