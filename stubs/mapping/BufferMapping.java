package mapping;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/** Stand-in (stubs/) for androidx.core's buffer mapping: the file at a URI mapped read-only, or null. */
public final class BufferMapping {

	private BufferMapping() {}

	public static MappedByteBuffer map(Context context, Uri uri) {
		try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
			FileChannel channel = in.getChannel();
			return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
		} catch (Exception e) {
			return null;
		}
	}
}
