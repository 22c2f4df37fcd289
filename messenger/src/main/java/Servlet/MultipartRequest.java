/*
 * Parses a multipart/form-data request once, in the constructor, with Commons FileUpload. Plain
 * fields go into a name-to-text table, and each chosen file is written to a new temporary file in
 * the save folder and recorded with its client-side base name and content type. The getters only
 * read these tables and answer null for an unknown name.
 */
package Servlet;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A multipart/form-data request: form fields, and uploaded files saved under a folder.
 */
public class MultipartRequest {
	private Hashtable _parameters = new Hashtable();
	private Hashtable _files = new Hashtable();

	public MultipartRequest(HttpServletRequest request, String saveDirectory) throws IOException {
		try {
			Iterator it = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request).iterator();
			while (it.hasNext()) {
				FileItem item = (FileItem) it.next();
				if (item.isFormField()) {
					// A repeated field name keeps only its last value.
					_parameters.put(item.getFieldName(), item.getString());
				} else if (item.getName() != null && !item.getName().equals("")) {
					// The saved name is unique and always ends in .txt, whatever was uploaded; the
					// folder must already exist.
					File f = File.createTempFile("upload", ".txt", new File(saveDirectory));
					item.write(f);
					// Slot 0 is the saved file, 1 the uploaded name with any path dropped, 2 the
					// content type; the getters below read these slots.
					_files.put(item.getFieldName(), new Object[] { f, new File(item.getName()).getName(), item.getContentType() });
				}
			}
		} catch (Exception e) {
			// Every parse or write failure surfaces as an IOException carrying only the message
			// text.
			throw new IOException(e.toString());
		}
	}

	public Enumeration getParameterNames() {
		return _parameters.keys();
	}

	public String getParameter(String name) {
		return (String) _parameters.get(name);
	}

	public Enumeration getFileNames() {
		return _files.keys();
	}

	public File getFile(String name) {
		Object[] file = (Object[]) _files.get(name);
		return file == null ? null : (File) file[0];
	}

	public String getFilesystemName(String name) {
		Object[] file = (Object[]) _files.get(name);
		return file == null ? null : (String) file[1];
	}

	public String getContentType(String name) {
		Object[] file = (Object[]) _files.get(name);
		return file == null ? null : (String) file[2];
	}
}
