package app.device;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.ui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.a_2;

import shared.onyx.service.Callback;
import shared.onyx.service.Transport;
import shared.onyx.util.Logger;

public class ImageCapture implements Transport {

	PackageManager packageManager;
	private Callback listener;
	private Uri outputUri;
	
	private Context context;
	
	public ImageCapture() {
		context = MIDlet.a();
		packageManager = context.getPackageManager();
	}
	
	@Override
	public Image open(String uri, int resolution) {
		String fileName = null;
		ExifInterface exif = null;
		
		if(uri != null && !uri.isEmpty()) {
	    	fileName = javax.microedition.io.file.UriUtil.toAbsolutePath(uri);
	    	
			try {
				exif=new ExifInterface(fileName);
			} catch (IOException e) {
				Logger.writeLine(e.getMessage());
			}

			// Orientation values other than the three rotations, such as flips or undefined, leave
			// the angle at 0.
			int angle = 0;
			int orientation = exif != null ? exif.getAttributeInt("Orientation", 0) : 0;

			switch(orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_90:
			        angle = 90;
			        break; 
			    case ExifInterface.ORIENTATION_ROTATE_180:
			        angle = 180;
			        break; 
			    case ExifInterface.ORIENTATION_ROTATE_270:
			        angle = 270;
			        break;
			}
	    	
	    	Image bitmap = Image.decodeFile(fileName);
	    	float ratio = (float) (bitmap.getWidth()) / resolution;
			float w = (angle == 90 || angle == 270) ? bitmap.getHeight() : bitmap.getWidth();
			float h = (angle == 90 || angle == 270) ? bitmap.getWidth() : bitmap.getHeight();
			
	        Matrix matrix = new Matrix();
	        matrix.postRotate(angle);
			
			Bitmap bm = ThumbnailUtils
					.extractThumbnail(
							Bitmap.createBitmap(bitmap.bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true),
							(int) (w / ratio), (int) (h / ratio));
			return new Image(bm);
		}
		
		return null;
	}
	
	private void onCameraResult(int requestCode, int resultCode, Intent data) {		
        // Only request code 1 with RESULT_OK is handled; a cancelled capture never calls the
        // listener.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
        	try {
        		// A returned URI is resolved through the MediaStore DATA column. Otherwise the
        		// photo was written to outputUri.
        		if(data != null && data.getData() != null) {
	            	MIDlet midlet = (MIDlet)MIDlet.a();
	            	String[] projection = { MediaStore.Images.Media.DATA };
	            	Uri selectedImageUri = data.getData();
	            	ContentResolver resolver = midlet.getContentResolver();
	            	Cursor cursor = resolver.query(selectedImageUri, projection, null, null, null);
	            	int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            	cursor.moveToFirst();
	
	            	String path = cursor.getString(columnIndex);
	            	cursor.close();
	            	
	            	if(this.listener != null) {
	            		this.listener.onResult("file://" + path);
	            	}
        		} else {
            		if(this.listener != null) {
	            		// outputUri was reset to a plain file URI in the result callback, so
	            		// getPath() yields a filesystem path here.
	            		String fileName = "file://" + outputUri.getPath();
	            		this.listener.onResult(fileName);
	            	}
        		}
        	} catch(Exception e) {
        		// Any exception while resolving the result is reported to the listener as null.
        		if(this.listener != null) {
        			this.listener.onResult(null);
        		}
        	}
        }
	}
	
	private void onGalleryResult(int requestCode, int resultCode, Intent data) {		
		try {
	    	MIDlet midlet = (MIDlet)MIDlet.a();
	        // Request code 3 must match the one used in receive(). Any exception, including
	        // missing result data, reports null.
	        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
	        	Cursor cursor = null;
		        Uri targetUri = data.getData();
		        
		        String[] projection = { MediaStore.Images.Media.DATA };
		        ContentResolver resolver = midlet.getContentResolver();
		        cursor = resolver.query(targetUri, projection, null, null, null);
		        cursor.moveToFirst();
		        int columnIndex = cursor.getColumnIndex(projection[0]);
		        String picturePath = cursor.getString(columnIndex);
		        cursor.close();
		
		        if(this.listener != null) {
	        		String fileName = "file://" + picturePath;
	        		this.listener.onResult(fileName);
	        	}
	        }
    	} catch(Exception e) {
    		if(this.listener != null) {
    			this.listener.onResult(null);
    		}
    	}
	}
	
	@Override
	public void receive(Callback listener, String uri) {
		try {
			// The listener is stored before launching; if launching throws, it is cleared and the
			// exception rethrown.
			this.listener = listener;
	
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	
		    // When no app handles the pick intent, nothing is launched and the listener is never
		    // called.
		    if (galleryIntent.resolveActivity(packageManager) != null) {
		        MIDlet midlet = (MIDlet)MIDlet.a();
		        
		        // The code 3 passed here and to startActivityForResult must match the check in
		        // onGalleryResult.
		        MIDlet.setResultListener(3, new a_2() {
			    	
			        @Override
			        public void a(int requestCode, int resultCode, Intent data) {
			        	onGalleryResult(requestCode, resultCode, data);
			        }
			    });
		        midlet.startActivityForResult(galleryIntent, 3);
		    }
		} catch (Exception e) {
			this.listener = null;
			throw e;
		}
	}

	@Override
	public void send(Callback listener, String uri) throws IOException {
		try {
			MIDlet midlet = (MIDlet)MIDlet.a();
			outputUri = null;
			this.listener = listener;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timeStamp = sdf.format(new Date());
			String imageFileName = "mapvendor_" + timeStamp + ".jpg";
			File mediaStorageDir = new File((uri.startsWith("file:/") ? uri.substring(6) : uri));
	
		    // createTempFile adds unique characters between prefix and suffix, so two captures in
		    // the same second get different files.
		    final File tempFile = File.createTempFile(
		        "mapvendor_" + timeStamp,  /* prefix */
		        ".jpg",         /* suffix */
		        mediaStorageDir      /* directory */
		    );
	
		    // From API 21 on, the camera gets a FileProvider content URI. getUriForFile throws
		    // when no provider is declared for this authority.
		    if (Build.VERSION.SDK_INT > 20){
		        outputUri = FileProvider.getUriForFile(midlet,
		            "fendelor.apps.navBrowser.fileprovider", 
		            tempFile);
		    } else {
		        outputUri = Uri.fromFile(tempFile);
		    }
	
		    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		
		    if (cameraIntent.resolveActivity(packageManager) != null) {
		        if (tempFile != null) {
		            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		        }
		        
		        // The code 1 passed here and to startActivityForResult must match the check in
		        // onCameraResult.
		        MIDlet.setResultListener(1, new a_2() {
			    	
			        @Override
			        public void a(int request, int resultCode, Intent data) {
			        	outputUri = Uri.fromFile(tempFile);
			        	onCameraResult(request, resultCode, data);
			        }
			    });
		        midlet.startActivityForResult(cameraIntent, 1);
		    }
		} catch (Exception e) {
			this.listener = null;
			throw e;
		}
	}

}
