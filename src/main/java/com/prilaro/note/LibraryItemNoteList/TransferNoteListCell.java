/*
 * Fills a list cell that shows a group of transferred notes: a strip of thumbnails, a
 * transfer-direction line, a date, a rating and a row of per-type counters. setNotes is the entry
 * point. It first calls updatePhotoContainer to rebuild the thumbnail strip. It then takes the
 * rating, date and direction from the first note only, and tallies note types and attached
 * resources across the whole list to show or hide each counter container. The constructor must run
 * first, because it inflates the layout and looks up every view that setNotes writes to.
 */
package com.prilaro.note.LibraryItemNoteList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.R;
import com.prilaro.note.StateButton.StateTextView;
import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.Utilities.DateTimeUtils;
import com.prilaro.note.Utilities.DateTools;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;

import java.util.ArrayList;
import java.util.List;

public class TransferNoteListCell extends LibraryItemNoteListCell {
	private Context context;
	private LayoutInflater inflater;

	private TextView titleTextView;
	private TextView dateTextView;
	private TextView transferTypeTextView;
	private ImageView transferTypeImageView;
	private LinearLayout noteImageContainer;
	private LinearLayout noteSendStateContainer;
	
	private LinearLayout container;
	private LinearLayout lianxiren_container;
	private LinearLayout chanpin_container;
	private LinearLayout qiye_container;
	private LinearLayout luyin_container;
	private LinearLayout xiangce_container;
	private LinearLayout luxiang_container;
	
	private TextView tv_xingxing;
	private TextView tv_lianxiren;
	private TextView tv_chanpin;
	private TextView tv_qiye;
	private TextView tv_luyin;
	private TextView tv_xiangce;
	private TextView tv_luxiang;
	private ImageView iv_xingxing;

	/**
	 * Direction icons are static, so every cell shares the same two bitmaps, decoded by whichever
	 * instance is constructed first.
	 */
	private static Bitmap receiveIconBitmap = null;
	private static Bitmap sentIconBitmap = null;

	public TransferNoteListCell(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Both icons are decoded again if either one is missing; once both are set, later cells
		// skip decoding entirely.
		if (receiveIconBitmap == null || sentIconBitmap == null) {
			receiveIconBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.shoudao_hui);
			sentIconBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.fachu);
		}

		ViewGroup topView = (ViewGroup) inflater.inflate(
				R.layout.product_transfer_note_list_cell, null);

		setTopView(topView);

		// These lookups search this cell's own hierarchy, so they must come after setTopView has
		// handed over the inflated layout.
		titleTextView = (TextView) findViewById(R.id.product_transfer_note_list_cell_title_text_view);
		dateTextView = (TextView) findViewById(R.id.product_transfer_note_list_cell_date_text_view);
		transferTypeTextView = (TextView) findViewById(R.id.product_transfer_note_list_cell_transfer_text_view);
		transferTypeImageView = (ImageView) findViewById(R.id.product_transfer_note_list_cell_transfer_image_view);
		noteImageContainer = (LinearLayout) findViewById(R.id.product_transfer_note_list_cell_photo_container);

		noteSendStateContainer = (LinearLayout) findViewById(R.id.transfer_cell_send_state_container);
		
		container = (LinearLayout) findViewById(R.id.container);
		lianxiren_container = (LinearLayout) findViewById(R.id.lianxiren_container);
		chanpin_container = (LinearLayout) findViewById(R.id.chanpin_container);
		qiye_container = (LinearLayout) findViewById(R.id.qiye_container);
		luyin_container = (LinearLayout) findViewById(R.id.luyin_container);
		xiangce_container = (LinearLayout) findViewById(R.id.xiangce_container);
		luxiang_container = (LinearLayout) findViewById(R.id.luxiang_container);
		
		tv_xingxing = (TextView) findViewById(R.id.tv_xingxing);
		tv_lianxiren = (TextView) findViewById(R.id.tv_lianxiren);
		tv_chanpin = (TextView) findViewById(R.id.tv_chanpin);
		tv_qiye = (TextView) findViewById(R.id.tv_qiye);
		tv_luyin = (TextView) findViewById(R.id.tv_luyin);
		tv_xiangce = (TextView) findViewById(R.id.tv_xiangce);
		tv_luxiang = (TextView) findViewById(R.id.tv_luxiang);
		
		iv_xingxing = (ImageView) findViewById(R.id.iv_xingxing);
	}

	/**
	 * Rebuilds the thumbnail strip as square tiles sized so five fit across the screen after 70dp
	 * of space is reserved. On a 1080-pixel-wide screen where 70dp comes to 210 pixels, each tile
	 * is (1080 - 210) / 5 = 174 pixels square. The container's height is set to the same value,
	 * and each tile gets a 10dp right margin.
	 */
	private void updatePhotoContainer(List<NoteData> noteList) {
		// Each call rebuilds the strip from scratch, so views added by an earlier call would
		// otherwise pile up.
		noteImageContainer.removeAllViews();
		int photoWidth;
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		photoWidth = (int) ((screenWidth - ViewUtils.convertDpToPixel(70,
				context)) / 5);
		// The cast requires the container's parent in the layout to be a RelativeLayout; any other
		// parent throws ClassCastException here.
		RelativeLayout.LayoutParams parengParams = (RelativeLayout.LayoutParams) noteImageContainer
				.getLayoutParams();
		parengParams.height = photoWidth;
		noteImageContainer.setLayoutParams(parengParams);
		LinearLayout.LayoutParams params = 
				new  LinearLayout.LayoutParams(photoWidth, photoWidth);
		int margin = (int) ViewUtils.convertDpToPixel(10, context);
		params.setMargins(0, 0, margin, 0);

		// One note gives a single image followed by a text label; any other count gives up to five
		// tiles with no label.
		if (noteList.size() == 1) {
			NoteData note = noteList.get(0);

			// TYPE_NONE notes get no image tile, only the text label below.
			if (note.getType() != NoteData.TYPE_NONE) {
				final ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Bitmap bitmap = getImageFromNote(note);
				// With no linked-item thumbnail, a placeholder is chosen: the default contact
				// image for contacts and the default group image for every other type.
				if (bitmap == null) {
					if (note.getType() == NoteData.TYPE_CONTACT) {
						bitmap = DefaultImages.getInstance()
								.getDefaultContactImage();
					} else {
						bitmap = DefaultImages.getInstance()
								.getDefaultGroupImage();
					}

					// The listener holds the final imageView so a finished download can replace
					// the placeholder with the downloaded group thumbnail.
					downloadImageWithNote(note,
							new WeitianApp.GlobalImageDownloadFinishListener() {
								@Override
								public void imageDownloadFinish(
										ImageData imageData) {
									imageView.setImageBitmap(imageData
											.getGroupThumbnail());
								}

								@Override
								public void imageDownloadFail() {
								}
							});
				}

				imageView.setImageBitmap(bitmap);
				noteImageContainer.addView(imageView, params);
			}

			// Picks the library object linked to the note by its type; any type not listed leaves
			// it null, so the label falls through to the memo or the time.
			LibraryItemInterface dataObject = null;
			if (note.getType() == NoteData.TYPE_PRODUCT) {
				dataObject = note.getProduct();
			} else if (note.getType() == NoteData.TYPE_COMPANY) {
				dataObject = note.getCompany();
			} else if (note.getType() == NoteData.TYPE_CONTACT) {
				dataObject = note.getContact();
			} else if (note.getType() == NoteData.TYPE_SIGNIN) {
				dataObject = note.getExhibition();
			}

			// Zero width with weight 1 makes the label take whatever row width the image tile
			// leaves.
			TextView textView = new TextView(context);
			textView.setTextColor(getResources().getColor(R.color.cell_title));
			textView.setTextSize(16);
			textView.setMaxLines(2);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout.LayoutParams textParams = 
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
							1.0f);
			int sideMargin = (int) ViewUtils.convertDpToPixel(10, context);
			textParams.setMargins(sideMargin, 0, 0, 0);

			// Label priority is the linked object's non-empty name, then a non-empty memo, then
			// the modify time. The time is in seconds; multiplying by 1000L turns it into
			// milliseconds in long arithmetic before formatting, with an "@" prefix.
			if (dataObject != null && dataObject.getName() != null
					&& !dataObject.getName().equals("")) {
				textView.setText(dataObject.getName());
			} else if (note.getMemo() != null && !note.getMemo().equals("")) {
				textView.setText(note.getMemo());
			} else {
				textView.setText(String.format("@%s", DateTools
						.timestampToStr(note.getModifyTime() * 1000L,
								"HH:mm, dd-MM-yyyy")));
			}
			noteImageContainer.addView(textView, textParams);
		} else {
			// Counts notes visited, not tiles added. The pre-increment makes the sixth note push
			// the counter to 6 and break, so at most five notes are considered.
			int imageCount = 0;
			LayoutInflater inflater = LayoutInflater.from(context);

			for (NoteData note : noteList) {
				if (++imageCount > 5) {
					break;
				}

				final ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Bitmap bitmap = getImageFromNote(note);

				// Without a linked-item image, only the first attached resource decides what kind
				// of tile is drawn.
				if (bitmap == null) {
					ArrayList<ResourceData> resList = note.getResourceList();
					if (resList.size() > 0) {						
						ResourceData resourceData = resList.get(0);
						if (resourceData.getType() == ResourceData.TYPE_IMAGE) {
							// Wraps the first resource's remote URL and local file name in an
							// ImageData so its thumbnail can be read; contacts use the
							// contact-style thumbnail and other types the group one.
							ImageData mImageData = new ImageData(0, resList.get(0).getRemoteURL(), resList.get(0).getLocalFileName());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							getImageFromNote(note);
							if (note.getType() == NoteData.TYPE_CONTACT) {
								bitmap = mImageData.getGroupContactThumbnail();
							} else {
								bitmap = mImageData.getGroupThumbnail();
							}
							// A resource image that yields no thumbnail falls back to the same
							// type-based default as the single-note branch.
							if (bitmap == null) {
								if (note.getType() == NoteData.TYPE_CONTACT) {
									bitmap = DefaultImages.getInstance()
											.getDefaultContactImage();
								} else {
									bitmap = DefaultImages.getInstance()
											.getDefaultGroupImage();
								}
							}
							imageView.setImageBitmap(bitmap);
							noteImageContainer.addView(imageView, params);

						} else if (resourceData.getType() == ResourceData.TYPE_AUDIO) { //语音
							// Audio tile: the inflated cell's image is resized to the tile size,
							// shows a fixed resource, and its text shows the resource's audio
							// length string.
							View convertView = inflater.inflate(R.layout.attachment_audio_cell, null);
							StateTextView stateTextView = (StateTextView) convertView.findViewById(R.id.audio_attachment_time_text_view);
							ImageView iv_item_imageview = (ImageView) convertView.findViewById(R.id.attachment_item_imageview);
							ViewGroup.LayoutParams pLayoutParams = iv_item_imageview.getLayoutParams();
							pLayoutParams.width = photoWidth;
							pLayoutParams.height = photoWidth;
							iv_item_imageview.setLayoutParams(pLayoutParams);
							
							iv_item_imageview.setScaleType(ImageView.ScaleType.FIT_XY);						
							stateTextView.setText(resourceData.getAudioLengthString());
							iv_item_imageview.setImageResource(R.drawable.luyinbiaoshi);
							noteImageContainer.addView(convertView, params);

						} else if (resourceData.getType() == ResourceData.TYPE_VIDEO) {
							// Video tile: the thumbnail is built from the resource's local path at
							// the tile size.
							View convertView = inflater.inflate(R.layout.attachment_video_cell, null);
							ImageView iv_item_imageview = (ImageView) convertView.findViewById(R.id.attachment_item_imageview);
							ViewGroup.LayoutParams pLayoutParams = iv_item_imageview.getLayoutParams();
							pLayoutParams.width = photoWidth;
							pLayoutParams.height = photoWidth;
							iv_item_imageview.setLayoutParams(pLayoutParams);
							
							iv_item_imageview.setScaleType(ImageView.ScaleType.FIT_XY);
							iv_item_imageview.setImageBitmap(BitmapUtils.createVideoThumbnail(resourceData.getLocalPath(), photoWidth, photoWidth));
							noteImageContainer.addView(convertView, params);
						}

					} else {
						// With no resources, only contact, company and product notes get a default
						// tile. Other types add nothing, so the strip can hold fewer tiles than
						// notes.
						if (note.getType() == NoteData.TYPE_CONTACT) {
							bitmap = DefaultImages.getInstance()
									.getDefaultContactImage();
							imageView.setImageBitmap(bitmap);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							noteImageContainer.addView(imageView, params);

						} else if (note.getType() == NoteData.TYPE_COMPANY
								|| note.getType() == NoteData.TYPE_PRODUCT) {
							bitmap = DefaultImages.getInstance()
									.getDefaultGroupImage();
							imageView.setImageBitmap(bitmap);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							noteImageContainer.addView(imageView, params);
						}
					}

					// Requested for every note that had no linked-item image, whichever tile was
					// added above. The listener swaps the bitmap of this iteration's imageView.
					downloadImageWithNote(note,
							new WeitianApp.GlobalImageDownloadFinishListener() {
								@Override
								public void imageDownloadFinish(
										ImageData imageData) {
									imageView.setImageBitmap(imageData.getGroupThumbnail());
								}

								@Override
								public void imageDownloadFail() {
								}
							});

				} else {
					imageView.setImageBitmap(bitmap);
					noteImageContainer.addView(imageView, params);
				}
			}
		}
	}

	private void downloadImageWithNote(NoteData note,
			WeitianApp.GlobalImageDownloadFinishListener imageDownloadListener) {
	}

	// 根据笔记获得图片
	private Bitmap getImageFromNote(NoteData note) {
		// Reads the image of the object linked to the note by type: product and company use the
		// group thumbnail, contact uses the contact variant. It returns null when the linked
		// object or its image is missing, or for any other type.
		if (note.getType() == NoteData.TYPE_PRODUCT) {
			if (note.getProduct() != null && note.getProduct().getImage() != null) {
				return note.getProduct().getImage().getGroupThumbnail();
			}
		} else if (note.getType() == NoteData.TYPE_COMPANY) {
			if (note.getCompany() != null && note.getCompany().getImage() != null)
				return note.getCompany().getImage().getGroupThumbnail();
		} else if (note.getType() == NoteData.TYPE_CONTACT) {
			if (note.getContact() != null && note.getContact().getImage() != null)
				return note.getContact().getImage().getGroupContactThumbnail();
		}

		return null;
	}

	/**
	 * Returns a title word for the list: the type-specific string when every note shares one type,
	 * otherwise the generic notes string. For example, [product, product] gives the product
	 * string, while [product, company] returns the generic string as soon as the second note is
	 * seen.
	 */
	private String getNoteSuffixWithNoteList(List<NoteData> noteList) {
		// -1 marks that no note type has been seen yet.
		int noteType = -1;
		String titleSuffix = getContext().getResources().getString(
				R.string.notes);
		for (NoteData note : noteList) {
			int thisNoteType = note.getType();
			if (noteType == -1) {
				noteType = thisNoteType;
			} else if (noteType != thisNoteType) {
				return titleSuffix;
			}
		}

		if (noteType == NoteData.TYPE_PRODUCT) {
			titleSuffix = getContext().getResources().getString(R.string.product);
		} else if (noteType == NoteData.TYPE_COMPANY) {
			titleSuffix = getContext().getResources().getString(R.string.company);
		} else if (noteType == NoteData.TYPE_CONTACT) {
			titleSuffix = getContext().getResources().getString(R.string.contact);
		} else if (noteType == NoteData.TYPE_SIGNIN) {
			titleSuffix = getContext().getResources().getString(
					R.string.check_in_note);
		}
		return titleSuffix;
	}



	/**
	 * An empty list returns without touching any view, so the cell keeps whatever it showed
	 * before.
	 */
	@Override
	public void setNotes(List<NoteData> noteList) {
		if (noteList.size() > 0) {
			updatePhotoContainer(noteList);
			NoteData firstNote = noteList.get(0);
			// The rating comes from the first note only; a positive value shows its number, and
			// zero or less hides the number and switches the star image.
			if (firstNote.getRating() > 0) {
				tv_xingxing.setVisibility(View.VISIBLE);
				tv_xingxing.setText(String.valueOf(firstNote.getRating()));
				iv_xingxing.setImageResource(R.drawable.xing_huang);
			} else {
				tv_xingxing.setVisibility(View.GONE);
				iv_xingxing.setImageResource(R.drawable.xing_hui);
			}
			
			// Transfer types other than Receive and Sent leave the direction text and icon as they
			// were.
			NoteData.TranferType transferType = firstNote.getTransferType();
			// Modify time is passed to the formatter in seconds.
			dateTextView.setText(DateTimeUtils.secondsToDateString(firstNote
					.getModifyTime()));
			if (transferType == NoteData.TranferType.Receive) {
				transferTypeTextView.setText(String.format(
						getContext().getString(R.string.from_format_string),
						firstNote.getFrom()));
				transferTypeImageView.setImageBitmap(receiveIconBitmap);
			} else if (transferType == NoteData.TranferType.Sent) {
				transferTypeTextView.setText(String.format(
						getContext().getString(R.string.sent_to_format_string),
						firstNote.getTo()));
				transferTypeImageView.setImageBitmap(sentIconBitmap);
			}
			
			
			// 资源图片处理
			int img_count = 0;
			int audio_count = 0;
			int video_count = 0;
			int product_count = 0;
			int company_count = 0;
			int contact_count = 0;
			int item_count = 0;
			
			// Resources from every note are merged into one list so the image, audio and video
			// counters cover the whole group.
			ArrayList<ResourceData> resList = new ArrayList<ResourceData>();
			ArrayList<LibraryItemInterface> itemInterfaceList = new ArrayList<LibraryItemInterface>();
			
			for (NoteData noteData : noteList) {
				resList.addAll(noteData.getResourceList());				
				
				// Only product, company and contact notes are counted; other types add to no
				// counter.
				int noteType = noteData.getType();
				if (noteType == NoteData.TYPE_PRODUCT) {
					product_count = product_count + 1;
				} else if (noteType == NoteData.TYPE_COMPANY) {
					company_count = company_count + 1;
				} else if (noteType == NoteData.TYPE_CONTACT) {
					contact_count = contact_count + 1;
				}				
				
				List<LibraryItemInterface> productLibList = noteData.getRelativeLibraryItemList(NoteData.TYPE_PRODUCT);
				if (productLibList != null && productLibList.size() > 0) {
					itemInterfaceList.addAll(productLibList);
				}
				
				List<LibraryItemInterface> companyLibList  = noteData.getRelativeLibraryItemList(NoteData.TYPE_COMPANY);
				if (companyLibList != null && companyLibList.size() > 0) {
					itemInterfaceList.addAll(companyLibList);
				}
				
				List<LibraryItemInterface> contactLibList = noteData.getRelativeLibraryItemList(NoteData.TYPE_CONTACT);
				if (contactLibList != null && contactLibList.size() > 0) {
					itemInterfaceList.addAll(contactLibList);
				}
			}		
			
			if (resList != null && resList.size() > 0) {
				// Each resource is counted once by its type; any other resource type is ignored.
				for (ResourceData resourceData : resList) {
					if (resourceData.getType() == ResourceData.TYPE_IMAGE) {
						img_count = img_count + 1;
					} else if (resourceData.getType() == ResourceData.TYPE_AUDIO) {
						audio_count = audio_count + 1;
					} else if (resourceData.getType() == ResourceData.TYPE_VIDEO) {  
						video_count = video_count + 1;
					}
				}
			}
			
			// Each non-zero counter shows its container and raises item_count, the number of
			// visible counters; a zero count hides its container.
			if (product_count <= 0) {
				chanpin_container.setVisibility(View.GONE);
			} else {
				chanpin_container.setVisibility(View.VISIBLE);
				tv_chanpin.setText(String.valueOf(product_count));
				item_count = item_count + 1;
			}
			if (company_count <= 0) {
				qiye_container.setVisibility(View.GONE);
			} else {
				qiye_container.setVisibility(View.VISIBLE);
				tv_qiye.setText(String.valueOf(company_count));
				item_count = item_count + 1;
			}
			if (contact_count <= 0) {
				lianxiren_container.setVisibility(View.GONE);
			} else {
				lianxiren_container.setVisibility(View.VISIBLE);
				tv_lianxiren.setText(String.valueOf(contact_count));
				item_count = item_count + 1;
			}

			if (img_count <= 0) {
				xiangce_container.setVisibility(View.GONE);
			} else {
				xiangce_container.setVisibility(View.VISIBLE);
				tv_xiangce.setText(String.valueOf(img_count));
				item_count = item_count + 1;
			}
			if (audio_count <= 0) {
				luyin_container.setVisibility(View.GONE);
			} else {
				luyin_container.setVisibility(View.VISIBLE);
				tv_luyin.setText(String.valueOf(audio_count));
				item_count = item_count + 1;
			}
			// Video is checked last and shown only if fewer than five counters are already
			// visible. For example, if products, companies, contacts, images and audio are all
			// non-zero, item_count is 5 and the video counter stays hidden, so at most five
			// counters show.
			if (video_count > 0) {				
				if (item_count < 5) {
					luxiang_container.setVisibility(View.VISIBLE);
					tv_luxiang.setText(String.valueOf(video_count));
					item_count = item_count + 1;
				} else {
					luxiang_container.setVisibility(View.GONE);
				}
			} else {
				luxiang_container.setVisibility(View.GONE);
			}				
		}	
	}
}
