// Stands in for the 1.x ExFilePicker library's result object (the registry serves only 2.1,
// whose API differs): the folder path (ending in '/'), the chosen file names and their count.
package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExFilePickerParcelObject implements Parcelable {

	public String path;
	public ArrayList<String> names;
	public int count;

	public ExFilePickerParcelObject(String path, ArrayList<String> names, int count) {
		this.path = path;
		this.names = names;
		this.count = count;
	}

	private ExFilePickerParcelObject(Parcel in) {
		path = in.readString();
		names = in.createStringArrayList();
		count = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeStringList(names);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<ExFilePickerParcelObject> CREATOR = new Parcelable.Creator<ExFilePickerParcelObject>() {
		@Override
		public ExFilePickerParcelObject createFromParcel(Parcel in) {
			return new ExFilePickerParcelObject(in);
		}

		@Override
		public ExFilePickerParcelObject[] newArray(int size) {
			return new ExFilePickerParcelObject[size];
		}
	};
}
