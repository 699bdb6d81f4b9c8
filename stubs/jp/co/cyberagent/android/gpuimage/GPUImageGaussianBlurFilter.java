// Stands in for GPUImage's GPUImageGaussianBlurFilter, a filter group.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilterGroup {
    public GPUImageGaussianBlurFilter(float blurSize) {
    }
}
