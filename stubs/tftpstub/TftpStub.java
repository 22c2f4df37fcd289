/*
 * Stand-in for the TFTP server of a printer's network adapter, which receives flash (firmware)
 * and download files: it accepts TFTP write requests (RFC 1350, octet mode), acknowledges each
 * data block from a port of its own for the transfer and stores the file, under the last part
 * of its requested name, in a directory.
 *
 * Start: java tftpstub.TftpStub [port=69] [directory=.]
 */
package tftpstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;

public class TftpStub implements Runnable {
	private final DatagramSocket _socket;
	private final File _directory;

	public TftpStub(int port, File directory) throws IOException {
		_socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		_directory = directory;
	}

	public void run() {
		byte[] buf = new byte[516];
		while (!_socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				_socket.receive(p);
				// Only write requests are answered and their mode is ignored; an RFC 1350 server
				// also serves read requests and answers others with an ERROR packet.
				if (p.getLength() > 2 && buf[1] == 2) {	// WRQ: 0 2 name 0 mode 0
					int end = 2;
					while (end < p.getLength() && buf[end] != 0)
						end++;
					String name = new String(buf, 2, end - 2, "ISO-8859-1");
					receive(p.getSocketAddress(), new File(_directory, name.substring(name.lastIndexOf('/') + 1)));
				}
			} catch (IOException e) {
				if (!_socket.isClosed())
					System.err.println("tftp stand-in: " + e);
			}
		}
	}

	/** Takes the data blocks of one transfer, from its own port, until a block shorter than 512. */
	private void receive(SocketAddress client, File file) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DatagramSocket transfer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			transfer.setSoTimeout(5000);
			byte[] buf = new byte[516];
			int block = 0, length = 516;
			while (length == 516) {
				transfer.send(new DatagramPacket(new byte[] { 0, 4, (byte) (block >> 8), (byte) block }, 4, client));
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				transfer.receive(p);
				int number = (buf[2] & 0xff) << 8 | (buf[3] & 0xff);
				if (buf[1] != 3 || number != ((block + 1) & 0xffff))
					continue;	// not the next data block: acknowledge the last one again
				block = number;
				length = p.getLength();
				data.write(buf, 4, length - 4);
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				data.writeTo(out);
			}
			System.out.println("tftp stand-in: received " + file + " (" + data.size() + " bytes)");
			transfer.send(new DatagramPacket(new byte[] { 0, 4, (byte) (block >> 8), (byte) block }, 4, client));
		}
	}

	public void close() {
		_socket.close();
	}

	public static void main(String[] args) throws IOException {
		TftpStub stub = new TftpStub(args.length > 0 ? Integer.parseInt(args[0]) : 69, new File(args.length > 1 ? args[1] : "."));
		System.out.println("tftp stand-in on 127.0.0.1:" + stub._socket.getLocalPort());
		stub.run();
	}
}
