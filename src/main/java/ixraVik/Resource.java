package ixraVik;

public interface Resource
{

  // resource definition
  public static final int DOWNLOAD_FTP   = 0;
  /**
   * Values returned by getDownloadMethod.
   */
  public static final int DOWNLOAD_TFTP  = 1;

  /**
   * Return TFTPDirectory
   *
   */
  public abstract String getTFTPDirectory();

  /**
   * Return FlashFileName
   *
   */
  public abstract String getFlashFileName();

  /**
   * Return DownloadMethod
   *
   */
  public abstract int getDownloadMethod();

  /**
   * Return NetworkHeader Size.
   *
   */
  public abstract int getNetworkHeaderSize();
}
