// Stands in for the Adobe Creative SDK's AdobeImageIntent: builds the Intent for an image editor
// activity that the host provides (action ACTION_EDIT); nothing is edited in this project.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

public class AdobeImageIntent {
    public static final String ACTION_EDIT = "com.adobe.creativesdk.aviary.action.EDIT";
    // Extras of the request; enum options travel as their names.
    public static final String EXTRA_TOOL_LIST = "tools-list";
    public static final String EXTRA_OUTPUT_FORMAT = "output-format";
    public static final String EXTRA_OUTPUT_SIZE = "output-size";
    public static final String EXTRA_NO_EXIT_CONFIRMATION = "no-exit-confirmation";
    public static final String EXTRA_SAVE_WITH_NO_CHANGES = "save-with-no-changes";
    public static final String EXTRA_PREVIEW_SIZE = "preview-size";
    // Extras of the editor's result, as MainActivity.onActivityResult reads them.
    public static final String EXTRA_OUTPUT_URI = "extra-output-uri";
    public static final String EXTRA_OUT_BITMAP_CHANGED = "bitmap-changed";

    public static class Builder {
        private final Intent intent = new Intent(ACTION_EDIT);

        /**
         * The context is ignored, so the built Intent carries only the action and resolves
         * implicitly, whereas the Adobe builder uses the context to target its own editor
         * activity.
         */
        public Builder(Context context) {
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Builder withToolList(ToolsFactory.Tools[] tools) {
            String[] names = new String[tools.length];
            for (int i = 0; i < tools.length; i++) names[i] = tools[i].name();
            intent.putExtra(EXTRA_TOOL_LIST, names);
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_OUTPUT_FORMAT, format.name());
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            intent.putExtra(EXTRA_OUTPUT_SIZE, size.name());
            return this;
        }

        public Builder withNoExitConfirmation(boolean value) {
            intent.putExtra(EXTRA_NO_EXIT_CONFIRMATION, value);
            return this;
        }

        public Builder saveWithNoChanges(boolean value) {
            intent.putExtra(EXTRA_SAVE_WITH_NO_CHANGES, value);
            return this;
        }

        public Builder withPreviewSize(int size) {
            intent.putExtra(EXTRA_PREVIEW_SIZE, size);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
