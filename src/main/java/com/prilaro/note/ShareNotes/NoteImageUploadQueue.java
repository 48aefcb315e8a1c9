/*
 * Uploads the local images attached to a set of notes and collects a map from each image's local
 * id to its remote URL. The constructor gathers images from each note's product, company and
 * contact, and from its related items of those three types. Images that already have a remote URL
 * go straight into the shared URL map; the rest, deduplicated by id, become the upload list.
 * startUpload sends them one at a time with the auth token and adds each returned file URL to the
 * map. It hands the full map to the listener after the last upload, or reports uploadFail on the
 * first failure.
 */
package com.prilaro.note.ShareNotes;

import android.annotation.SuppressLint;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Integer-keyed HashMaps are used where lint would suggest SparseArray, hence the suppression.
 */
@SuppressLint("UseSparseArrays")
public class NoteImageUploadQueue {

	private String authToken;
	private UploadNoteImageEventListener imageUploadEventListener;
	private List<ImageData> imageList;
	/**
	 * Filled both during construction, for images already uploaded, and during upload. The
	 * listener receives this same map, so it holds ids of both kinds.
	 */
	private Map<Integer, String> imageUrlMap;

	public UploadNoteImageEventListener getImageUploadEventListener() {
		return imageUploadEventListener;
	}

	public void setImageUploadEventListener(
			UploadNoteImageEventListener imageUploadEventListener) {
		this.imageUploadEventListener = imageUploadEventListener;
	}

	public NoteImageUploadQueue(List<NoteData> uploadNoteList, String authToken) {
		super();
		this.authToken = authToken;
		imageUrlMap = new HashMap<Integer, String>();
		// imageUrlMap must exist before this call, because gathering writes already-uploaded
		// images into it.
		this.imageList = getUploadImageDataList(uploadNoteList);
	}

	public void startUpload() {
		uploadImage(imageList);
	}

	/**
	 * Reads the file_url field from the upload response; optString does not throw when the field
	 * is absent.
	 */
	public String extractFileUrl(JSONObject json) {
		return json.optString("file_url");
	}

	private List<ImageData> getUploadImageDataList(
			List<NoteData> uploadNoteList) {
		// Keyed by image id, so an image shared by several items or notes is uploaded once. For
		// example, two notes whose product image has id 7 produce a single upload entry.
		Map<Integer, ImageData> imageDataMap = new HashMap<Integer, ImageData>();

		for (NoteData note : uploadNoteList) {
			Map<Integer, ImageData> productImageMap = getImageDataMapFromLibraryItem(note
					.getProduct());
			Map<Integer, ImageData> companyImageMap = getImageDataMapFromLibraryItem(note
					.getCompany());
			Map<Integer, ImageData> contactImageMap = getImageDataMapFromLibraryItem(note
					.getContact());

			Map<Integer, ImageData> relativeProductImageMap = getImageDataMapFromLibraryItemList(note
					.getRelativeLibraryItemList(NoteData.TYPE_PRODUCT));
			Map<Integer, ImageData> relativeCompanyImageMap = getImageDataMapFromLibraryItemList(note
					.getRelativeLibraryItemList(NoteData.TYPE_COMPANY));
			Map<Integer, ImageData> relativeContactImageMap = getImageDataMapFromLibraryItemList(note
					.getRelativeLibraryItemList(NoteData.TYPE_CONTACT));

			imageDataMap.putAll(productImageMap);
			imageDataMap.putAll(companyImageMap);
			imageDataMap.putAll(contactImageMap);
			imageDataMap.putAll(relativeProductImageMap);
			imageDataMap.putAll(relativeCompanyImageMap);
			imageDataMap.putAll(relativeContactImageMap);
		}

		// 遍历集合找出所有的非空image
		List<ImageData> uploadImageDataList = new ArrayList<ImageData>();
		// The upload order follows HashMap key iteration, not note order.
		Set<Integer> keySet = imageDataMap.keySet();
		for (Integer key : keySet) {
			uploadImageDataList.add(imageDataMap.get(key));
		}
		return uploadImageDataList;
	}

	private Map<Integer, ImageData> getImageDataMapFromLibraryItem(
			LibraryItemInterface library) {
		// Wraps the single item in a list so the list method does the type and image checks; a
		// null item gives an empty map.
		List<LibraryItemInterface> libraryList = new ArrayList<LibraryItemInterface>();
		if (library != null) {
			libraryList.add(library);
		}
		return getImageDataMapFromLibraryItemList(libraryList);
	}

	private Map<Integer, ImageData> getImageDataMapFromLibraryItemList(
			List<LibraryItemInterface> libraryList) {
		Map<Integer, ImageData> imageDataMap = new HashMap<Integer, ImageData>();
		// A null related-item list is treated as having no items.
		if (libraryList == null) {
			return imageDataMap;
		}

		for (LibraryItemInterface library : libraryList) {
			// Only product, company and contact items are examined, and other types are skipped.
			// An image with a non-empty remote URL counts as uploaded: its URL is recorded
			// directly and it is not uploaded again.
			if (library instanceof ProductData) {
				ProductData product = (ProductData) library;
				if (product.getImage() != null) {
					ImageData image = product.getImage();
					if (image.getRemoteURL() != null
							&& image.getRemoteURL().length() != 0) {
						imageUrlMap.put(image.getId(), image.getRemoteURL());
					} else {
						imageDataMap.put(image.getId(), image);
					}
				}
			} else if (library instanceof CompanyData) {
				CompanyData company = (CompanyData) library;
				if (company.getImage() != null) {
					ImageData image = company.getImage();
					if (image.getRemoteURL() != null
							&& image.getRemoteURL().length() != 0) {
						imageUrlMap.put(image.getId(), image.getRemoteURL());
					} else {
						imageDataMap.put(image.getId(), image);
					}
				}
			} else if (library instanceof ContactData) {
				ContactData contact = (ContactData) library;
				if (contact.getImage() != null) {
					ImageData image = contact.getImage();
					if (image.getRemoteURL() != null
							&& image.getRemoteURL().length() != 0) {
						imageUrlMap.put(image.getId(), image.getRemoteURL());
					} else {
						imageDataMap.put(image.getId(), image);
					}
				}
			}
		}

		return imageDataMap;
	}

	private void uploadImage(List<ImageData> imageListToUpload) {
		if (imageListToUpload.size() == 0) {
			if (imageUploadEventListener != null) {
				imageUploadEventListener.uploadFinish(imageUrlMap);
			}
		} else {

			final ImageData imageToUpload = imageListToUpload.get(0);

			// The path and id are captured before the asynchronous call so that the callback can
			// use them.
			final String imagePath = imageToUpload.getLocalPath();
			final Integer imageLocalId = imageToUpload.getId();
			final List<ImageData> nextUploadImageList = new ArrayList<ImageData>();
			nextUploadImageList.addAll(imageListToUpload);
			nextUploadImageList.remove(0);

			WeitianClient.getInstance().uploadFile(authToken, imagePath,
					new WeitianClient.ResultHandler() {

						@Override
						public void requestFinish(JSONObject jsonObject) {
							String imageUrl = extractFileUrl(jsonObject);
							// Stored under the local id, so keys match those recorded for
							// already-uploaded images.
							imageUrlMap.put(imageLocalId, imageUrl);
							uploadImage(nextUploadImageList);
						}

						@Override
						public void requestFail(String response) {
							// The queue stops here, and images after this one are not attempted.
							if (imageUploadEventListener != null) {
								imageUploadEventListener.uploadFail();
							}
						}
					});
		}
	}

	public interface UploadNoteImageEventListener {
		public void uploadFinish(Map<Integer, String> imageUrlMap);

		public void uploadFail();
	}

}
