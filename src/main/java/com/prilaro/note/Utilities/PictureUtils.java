/*
 * Lets the user take or pick a picture, optionally crop it, and shows the result in a given
 * ImageView. showPicturePicker starts the camera or the gallery for a result. The hosting Activity
 * must pass its onActivityResult arguments to activityResult. For cropping, that method starts the
 * crop activity through cropImage and is then called a second time with the cropped image. The
 * context must be an Activity, since each launch casts it, and the crop temp file name is kept in
 * private preferences between calls.
 */
package com.prilaro.note.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.prilaro.note.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PictureUtils {
	/**
	 * Request codes passed to startActivityForResult and matched in activityResult; CROP marks an
	 * image waiting to be cropped and CROP_PICTURE the crop result.
	 */
	private static final int TAKE_PICTURE= 0x000000;  
    private static final int CHOOSE_PICTURE=0x000001;  
    private static final int CROP = 0x000002;//裁剪 
	private static final int CROP_PICTURE=0x000003;
    private String filepath=Environment.getExternalStorageDirectory().getAbsolutePath();// 拍照保存路径  
    /**
     * Concatenated directly onto filepath when the camera result is decoded, which is why the
     * default starts with a slash.
     */
    private String filename = "/image.jpg";// 拍照文件名称  
	/**
	 * Crop output size in dp, converted to pixels only when the crop starts. scale divides a
	 * decoded image's width and height, so 1200x800 with scale 2 becomes 600x400.
	 */
	private int width = 160, height = 160;
	private static final String SHAREPREFERENCES_NAME = "pictureUtils";
  	private Context context;
  	private ImageView imageView;
  	private int scale = 1;
  	
	public PictureUtils(Context context, ImageView imageView){
		this.context = context;
		this.imageView = imageView;
	}
	
	public PictureUtils(Context context, ImageView imageView,
			String filepath, String filename){
		this.context = context;
		this.imageView = imageView;
		this.filepath = filepath;
		this.filename = filename;
	}
	public PictureUtils(Context context, ImageView imageView,
			String filepath, String filename, int width, int height){
		this.context = context;
		this.imageView = imageView;
		this.filepath = filepath;
		this.filename = filename;
		this.width = width;
		this.height = height;
	}
	public PictureUtils(Context context, ImageView imageView,
			String filepath, String filename, int width, int height, int scale){
		this.context = context;
		this.imageView = imageView;
		this.filepath = filepath;
		this.filename = filename;
		this.width = width;
		this.height = height;
		this.scale = scale;
	}
	
	/**
	设置图片来源，拍照或相册
	*/
	public void showPicturePicker(final boolean isCrop) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("image_source");
		builder.setNegativeButton(R.string.cancel, null);
		builder.setItems(new String[] { "photograph", "album" },
			new DialogInterface.OnClickListener() {
			// Assigned in each launching branch before use, and it decides which case
			// activityResult takes.
			int requestCode;
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 拍照
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					String tempName = filename;
					if(isCrop){// 点击的是裁剪，拍照以后再次裁剪
						requestCode = CROP;
						// A new time-based name is used for each photo taken for cropping. The
						// name is committed so that activityResult can rebuild the file's Uri when
						// the camera returns no data.
						SharedPreferences prefers = context.getSharedPreferences(SHAREPREFERENCES_NAME, Context.MODE_PRIVATE);
						//删除上次的临时文件
						ImageTools.deletePhotoAtPathAndName(filepath, prefers.getString("tempName", ""));
						//保存本次的临时文件名字
						tempName = String.valueOf(System.currentTimeMillis()) + "temp.jpg";
						SharedPreferences.Editor edit = prefers.edit();
						edit.putString("tempName", tempName);
						edit.commit();
					}else{
						requestCode = TAKE_PICTURE;
					}
					Uri imageUri = Uri.fromFile(new File(filepath, tempName));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定照片保存路径
					((Activity) context).startActivityForResult(openCameraIntent, requestCode);
					break;
				case 1: 
					// 从相册中选取 
					Intent choosePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
					if(isCrop){
						requestCode = CROP;
					}else{
						requestCode = CHOOSE_PICTURE;
					}
					// Both gallery cases use the same intent; only the request code tells
					// activityResult whether to crop.
					choosePictureIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					((Activity) context).startActivityForResult(choosePictureIntent, requestCode);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}	
	
	/**
	处理拍照或相册返回的数据
	*/
	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed launches leave the view and the files untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bitmap bitmap;
		switch (requestCode) {
		case TAKE_PICTURE:
			// 将保存在本地的图片取出并缩小后显示在界面上
			bitmap = BitmapFactory.decodeFile(filepath + filename);
			// The reduced bitmap replaces the original both on screen and on disk; the full-size
			// one is recycled once it has been scaled.
			Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / scale,
					bitmap.getHeight() / scale);
			bitmap.recycle();
			imageView.setImageBitmap(newBitmap);
	
			// 将处理过的图片再次存储
			ImageTools
					.savePhotoToSDCard(newBitmap, filepath, filename);
			break;
		case CHOOSE_PICTURE:
			//选择相册后的图片
			ContentResolver resolver = context.getContentResolver();//得到ContentResolver 
			Uri originalUri = data.getData();//获得用户选择图片的URI 
			// Read errors are only printed, leaving the view as it was.
			try {
				bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				if(null != bitmap){
					Bitmap smallBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / scale,
							bitmap.getHeight() / scale);
					bitmap.recycle();
					imageView.setImageBitmap(smallBitmap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case CROP:
			Uri uri = null;
			// Gallery results carry a content Uri. When the result has no data, as when the camera
			// wrote to EXTRA_OUTPUT, the Uri is rebuilt from the temp name saved at launch.
			if (data != null) {
				uri = data.getData();
				System.out.println("Data");
			} else {
				SharedPreferences prefers = context.getSharedPreferences(SHAREPREFERENCES_NAME, Context.MODE_PRIVATE);
				String tempName = prefers.getString("tempName", "");
				uri = Uri.fromFile(new File(filepath, tempName));
			}
			// width and height are treated as dp and converted to pixels for the crop output size.
			int outputWidth = DensityUtil.dip2px(context, width);
			int outputHeight = DensityUtil.dip2px(context, height);
			cropImage(uri, outputWidth, outputHeight, CROP_PICTURE);
			break;
		case CROP_PICTURE:
			// 让刚才我们选择的剪切好的图片显示出来
			Bitmap tempBitmap = null;
			// First tries a file path from the returned Uri, then the bitmap that the crop
			// activity places in the data extra because return-data was requested.
			Uri uriDecode = data.getData(); 
			if(null != uriDecode){
				tempBitmap = BitmapFactory.decodeFile(uriDecode.getPath());
			}
			if (tempBitmap == null) {
				Bundle extra = data.getExtras();
				if (extra != null) {
					tempBitmap =(Bitmap)extra.get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					
					if (tempBitmap != null) {
						tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
					
				}
			}
			// Nothing is saved or shown when neither source yields a bitmap.
			if (tempBitmap == null) {
				break;
			}
			// 将处理过的图片再次存储
			ImageTools
					.savePhotoToSDCard(tempBitmap, filepath, filename);
			imageView.setImageBitmap(tempBitmap);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 剪切图片
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Sends the image to an activity handling the camera crop action, with the output size in
		// pixels, and asks for the cropped bitmap back in the result extras; the result comes into
		// activityResult under the given request code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
