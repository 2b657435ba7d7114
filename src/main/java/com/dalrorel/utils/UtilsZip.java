/*
 * Lists, extracts and creates zip archives. GetFileList and UnZipFolder walk the archive once in
 * stored order with ZipInputStream, while UpZip opens a ZipFile for random access to one named
 * entry. UnZipFolder passes each entry's destination path through checkInsideDir before creating
 * anything, so an entry that resolves outside the destination aborts extraction with an
 * IOException. ZipFolder starts the recursive ZipFiles, which writes files and empty folders under
 * names relative to the source's parent.
 */
package com.dalrorel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class UtilsZip {

    /**
     * 取得zip裡的檔案清單
     *
     * @param sourceFilePath  :壓縮檔路徑
     * @param bContainFolder  :是否包含資料夾名稱
     * @param bContainFile    :是否包含其內檔案名稱
     * @return ArrayList:檔案清單
     */
    public static List<File> GetFileList(String sourceFilePath, boolean bContainFolder, boolean bContainFile) throws Exception {
        File file;
        List<File> lstFile = new ArrayList<File>();
        ZipEntry entry;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(sourceFilePath))) {
            while ((entry = zis.getNextEntry()) != null) {
                String fileName = entry.getName();
                // Directory entry names end with '/', which is stripped here. The returned File
                // objects hold entry names relative to the archive and are not resolved against
                // any folder on disk.
                if (entry.isDirectory()) {
                    //取得資料夾時要過濾最後一個separator
                    fileName = fileName.substring(0, fileName.length() - 1);
                    file = new File(fileName);
                    if (bContainFolder) {
                        lstFile.add(file);
                    }
                } else {
                    file = new File(fileName);
                    if (bContainFile) {
                        lstFile.add(file);
                    }
                }
            }
        }
        return lstFile;
    }

    /**
     * 取出zip檔內指定檔案的內容
     *
     * @param sourceZipFilePath zip檔路徑
     * @param fileName          要解壓縮的檔名
     * @return 檔案的InputStream
     * @throws Exception
     */
    public static InputStream UpZip(String sourceZipFilePath, String fileName) throws Exception {
        ZipFile zipfile = new ZipFile(sourceZipFilePath);
        ZipEntry entry;
        // getEntry matches the full entry name, including any folder prefix written with '/'.
        entry = zipfile.getEntry(fileName);
        // The ZipFile stays open until the returned stream is closed. If the name is absent,
        // getEntry returns null, getInputStream throws and the ZipFile is closed.
        try {
            // Closing the returned stream closes the entry stream first and then the archive.
            return new FilterInputStream(zipfile.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    super.close();
                    zipfile.close();
                }
            };
        } catch (Exception e) {
            zipfile.close();
            throw e;
        }
    }

    /**
     * 解壓縮
     *
     * @param sourceZipFilePath 壓縮檔名稱
     * @param destDir           目的資料夾
     */
    public static void UnZipFolder(String sourceZipFilePath, String destDir) throws Exception {

        File file;
        ZipEntry entry;
        // This is the base that checkInsideDir compares against; each entry path is checked before
        // any folder or file is created for it.
        File baseDir = new File(destDir + File.separator);
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(sourceZipFilePath))) {
            while ((entry = zis.getNextEntry()) != null) {
                String fileName = entry.getName();
                if (entry.isDirectory()) {
                    //取得資料夾時要過濾最後一個separator
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File myFolderPath = new File(destDir + File.separator + fileName);
                    checkInsideDir(baseDir, myFolderPath);
                    myFolderPath.mkdirs();
                } else {
                    file = new File(destDir + File.separator + fileName);
                    checkInsideDir(baseDir, file);
                    // Parent directories are made here too, for a file entry that appears without
                    // a directory entry of its own.
                    file.getParentFile().mkdirs();
                    // The FileOutputStream that follows truncates any existing file, so an entry
                    // whose name repeats leaves the last entry's content.
                    file.createNewFile();
                    try (FileOutputStream fout = new FileOutputStream(file)) {
                        byte[] cache = new byte[1024];
                        int readByte;
                        // zis.read returns -1 at the end of the current entry rather than the
                        // archive, so each file receives only its own bytes.
                        while ((readByte = zis.read(cache)) != -1) {
                            fout.write(cache, 0, readByte);
                            fout.flush();
                        }
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name like "../x" is caught. The
     * separator-terminated prefix stops a sibling such as "out2" from passing for base "out", and
     * the base itself is allowed.
     */
    private static void checkInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + target.getPath());
        }
    }


    /**
     * 壓縮檔案及內容至resultFilePath。
     *
     * @param sourceFilePath 來源檔案路徑
     * @param resultFilePath 產生的目的檔案路徑
     */
    public static void ZipFolder(String sourceFilePath, String resultFilePath) throws Exception {
        // try-with-resources closes the output file even when zipping fails partway through.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(resultFilePath))) {
            File targetFile = new File(sourceFilePath);
            // Entry names start at the source's own name; for example, zipping a folder "docs"
            // gives entries "docs/...".
            ZipFiles(targetFile.getAbsoluteFile().getParent() + File.separator, targetFile.getName(), out);
            out.finish();
        }
    }

    /**
     * folderPath + filePath names the file on disk while filePath alone becomes the entry name, so
     * both grow together during recursion.
     */
    private static void ZipFiles(String folderPath, String filePath, ZipOutputStream zipOut) throws Exception {
        if (zipOut == null)
            return;
        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                zipOut.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.closeEntry();
            }
        } else {
            String fileList[] = file.list();
            //若為空資料夾
            if (fileList.length <= 0) {
                // A trailing '/' marks the entry as a directory, so empty folders survive the
                // round trip; entry names always use '/', whatever the platform's separator.
                ZipEntry zipEntry = new ZipEntry(filePath + "/");
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }
            //若檔案包含資料夾或資料夾內包含檔案
            for (int i = 0; i < fileList.length; i++) {
                // Child names are joined with '/', the zip separator. The order follows File.list,
                // which is unspecified.
                ZipFiles(folderPath, filePath + "/" + fileList[i], zipOut);
            }
        }
    }
}
