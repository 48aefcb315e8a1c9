package com.prilaro.note.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A company listed at an exhibition, as the server sends it; the image URLs may be null.
 */
public class CompanyModule implements Parcelable {

	private String company_name;
	private String company_business_scope;
	private String company_image_url_640_1136;
	private String company_image_url_640_286;
	/**
	 * The size in each field name matches the constructor parameter, for example 640_286 and
	 * img640x286.
	 */
	private String company_image_url_216_168;

	public CompanyModule(String companyName, String businessScope,
			String img640x1136, String img640x286, String img216x168) {
		this.company_name = companyName;
		this.company_business_scope = businessScope;
		this.company_image_url_640_1136 = img640x1136;
		this.company_image_url_640_286 = img640x286;
		this.company_image_url_216_168 = img216x168;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getCompany_business_scope() {
		return company_business_scope;
	}

	public String getCompany_image_url_640_286() {
		return company_image_url_640_286;
	}

	/**
	 * Android finds this field by the name CREATOR when rebuilding from a Parcel, so it must stay
	 * public static.
	 */
	public static final Parcelable.Creator<CompanyModule> CREATOR = new Parcelable.Creator<CompanyModule>() {
		public CompanyModule createFromParcel(Parcel in) {
			return new CompanyModule(in);
		}

		public CompanyModule[] newArray(int size) {
			return new CompanyModule[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(company_name);
		dest.writeString(company_business_scope);
		dest.writeString(company_image_url_640_1136);
		dest.writeString(company_image_url_640_286);
		dest.writeString(company_image_url_216_168);
	}

	/**
	 * Reads in the same order as writeToParcel; a null URL that was written comes back as null.
	 */
	private CompanyModule(Parcel in) {
		company_name = in.readString();
		company_business_scope = in.readString();
		company_image_url_640_1136 = in.readString();
		company_image_url_640_286 = in.readString();
		company_image_url_216_168 = in.readString();
	}
}
