package com.solsanex.os10dialer;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MediaStore.Images.Media.getBitmap as the platform does it: Robolectric's own shadow hands back
 * a blank bitmap for any uri, so a missing contact photo would never show as missing.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		InputStream input = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			input.close();
		}
	}
}
