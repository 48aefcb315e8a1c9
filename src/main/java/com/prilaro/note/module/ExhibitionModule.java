package com.prilaro.note.module;

import android.graphics.Bitmap;

import java.util.List;

/**
 * An exhibition near the user, as the server sends it, with its downloaded images (any may be
 * null) and its companies.
 */
public class ExhibitionModule {

	private int exhibition_id;
	private String exhibition_name;
	/**
	 * Longitude comes before latitude here and in the constructor; swapping them misplaces the
	 * exhibition.
	 */
	private double exhibition_longitude;
	private double exhibition_latitude;
	/**
	 * These hold decoded images, unlike CompanyModule, which keeps URLs.
	 */
	private Bitmap exhibition_imgs_640_1136;
	private Bitmap exhibition_imgs_640_286;
	/**
	 * Holds the image of the server's "216*168" key.
	 */
	private Bitmap exhibition_imgs_216_168;
	private List<CompanyModule> companyModules;

	/**
	 * Fields keep their defaults: id 0, coordinates 0, and null name, images and companies.
	 */
	public ExhibitionModule() {
	}

	public ExhibitionModule(int exhibitionId, String name, double longitude,
			double latitude, Bitmap img640x1136, Bitmap img640x286,
			Bitmap img216x168, List<CompanyModule> companies) {
		this.exhibition_id = exhibitionId;
		this.exhibition_name = name;
		this.exhibition_longitude = longitude;
		this.exhibition_latitude = latitude;
		this.exhibition_imgs_640_1136 = img640x1136;
		this.exhibition_imgs_640_286 = img640x286;
		this.exhibition_imgs_216_168 = img216x168;
		this.companyModules = companies;
	}

	public int getExhibition_id() {
		return exhibition_id;
	}

	public String getExhibition_name() {
		return exhibition_name;
	}

	public void setExhibition_name(String exhibition_name) {
		this.exhibition_name = exhibition_name;
	}

	public Bitmap getExhibition_imgs_640_1136() {
		return exhibition_imgs_640_1136;
	}

	public Bitmap getExhibition_imgs_640_286() {
		return exhibition_imgs_640_286;
	}

	public Bitmap getExhibition_imgs_216_168() {
		return exhibition_imgs_216_168;
	}

	public List<CompanyModule> getCompanyModules() {
		return companyModules;
	}

	/**
	 * The list is stored as given, not copied, so later changes to it show here.
	 */
	public void setCompanyModules(List<CompanyModule> companyModules) {
		this.companyModules = companyModules;
	}
}
