// Stands in for GPUImage's GPUImageHardLightBlendFilter (no shader: nothing renders here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHardLightBlendFilter extends GPUImageTwoInputFilter {
    public GPUImageHardLightBlendFilter() {
        super(null);
    }
}
