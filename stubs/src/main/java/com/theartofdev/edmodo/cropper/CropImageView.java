// Stand-in for CropImageView of the Android Image Cropper library (com.theartofdev.edmodo.cropper):
// only its CropResult, the answer of CropImageActivity, is used.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public static final class CropResult {

        private final Exception error;

        CropResult(Exception error) {
            this.error = error;
        }

        /** The error that made the crop fail, or null. */
        public Exception getError() {
            return error;
        }
    }
}
