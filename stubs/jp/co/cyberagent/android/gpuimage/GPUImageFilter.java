// Stands in for GPUImage's GPUImageFilter: takes shader strings as the library does, renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    public void onOutputSizeChanged(int width, int height) {
    }
}
