// Stands in for GPUImage's GPUImageSoftLightBlendFilter (no shader: nothing renders here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {
    public GPUImageSoftLightBlendFilter() {
        super(null);
    }
}
