/*
 * Calls the analysis servlets through WebApp, with a context rooted at a temporary directory, and
 * checks what they respond with, write to the repository and send by mail. The first test drives
 * CreateAnalysisIDServlet on an Excel upload and checks the converted input and parameter files.
 * The second inserts a person row, starts a GreenMail SMTP server on a free port and drives
 * NotifyReviewBaseServlet, first as the analysis owner and then as another user. The row, the mail
 * port property and the server are removed in finally.
 */
package pelbetor.ri.asf.sa.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import pelbetor.ri.asf.sa.util.FileUtil;
import pelbetor.ri.asf.sa.util.WebApp;

/**
 * The servlets of pelbetor.ri.asf.sa.analysis as web.xml joins them.
 */
class AnalysisServletsTest {

	/**
	 * JUnit supplies a fresh directory for each test, so the upload and repository trees start
	 * empty.
	 */
	@TempDir
	File tmp;

	@Test
	void createAnalysisIdConvertsTheExcelUpload() throws Exception {
		File upload = new File(tmp, "upload");
		File repository = new File(tmp, "repository");
		upload.mkdirs();
		// Only the "Plate Data" sheet is chosen by the tab parameter; row A2 has no Count cell.
		Workbooks.write(new File(upload, "plate.xls"), "Cover", new Object[][] { { "x" } }, "Plate Data",
				new Object[][] { { "Well", "Count" }, { "A1", 12.7 }, { "A2" } });
		WebApp.Response response = new WebApp.Response();
		WebApp.servlet("/CreateAnalysisIDServlet", WebApp.context(tmp)).service(WebApp.request("repository_path",
				repository.getPath(), "upload_path", upload.getPath(), "session_user", "tester", "FileType", "EXCEL_SINGLETAB",
				"FilePath", "plate.xls", "tab", "Plate Data", "intColsS", "1", "emptyDot", "true"), response.mock);

		// The body must be exactly an XML declaration plus ResultContent holding the session user,
		// a dash and digits; group 1 captures that analysis id.
		Matcher m = Pattern.compile("<\\?xml version=\"1.0\"\\?><ResultContent>(tester-\\d+)</ResultContent>").matcher(response.body());
		assertTrue(m.matches(), response.body());
		File input = new File(repository, m.group(1) + "/input");
		// Column 1 is listed in intColsS, so 12.7 is written as 12; with emptyDot set, the empty
		// cell becomes "."; every row ends with a tab.
		assertEquals("Well\tCount\t\nA1\t12\t\nA2\t.\t\n", read(new File(input, "input.txt")));
		Properties parameters = FileUtil.loadPropertiesFile(new File(input, "parameters.txt").getPath());
		assertEquals("EXCEL_SINGLETAB", parameters.getProperty("FileType"));
		assertEquals(new File(upload, "plate.xls").getPath(), parameters.getProperty("inFile"));
		assertTrue(new File(repository, m.group(1) + "/output").isDirectory());
	}

	@Test
	void reviewNotificationMailsInputAndZippedAnalysis() throws Exception {
		// A random login keeps the person row and the analysis id apart from existing data.
		String login = "u" + Math.abs(new Random().nextInt());
		File upload = new File(tmp, "upload");
		File input = new File(tmp, "repository/" + login + "-1/input");
		upload.mkdirs();
		input.mkdirs();
		Files.write(new File(upload, "data.csv").toPath(), "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(input, "input.txt").toPath(), "a\tb\n1\t2\n".getBytes(StandardCharsets.UTF_8));
		// Backslashes are doubled because the properties format treats them as escapes, so a
		// Windows upload path survives loading.
		Files.write(new File(input, "parameters.txt").toPath(),
				("FilePath=data.csv\nsupport_staff=helper\nupload_path=" + upload.getPath().replace("\\", "\\\\") + "\n")
						.getBytes(StandardCharsets.UTF_8));
		int port;
		// Binding port 0 and closing the socket yields a free port for GreenMail.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "localhost", "smtp"));
		greenMail.start();
		System.setProperty("mail.smtp.port", "" + port);
		try (Connection db = WebApp.db(); Statement st = db.createStatement()) {
			st.executeUpdate("insert into shrdat.person_mv values ('" + login + "','Ada','King','Stats')");
			WebApp.Response response = new WebApp.Response();
			WebApp.servlet("/NotifyReviewBaseServlet", WebApp.context(tmp)).service(WebApp.request("analysisID", login + "-1",
					"session_user", login, "type", "request_review", "analysis_name", "Potency", "repository_path",
					new File(tmp, "repository").getPath()), response.mock);

			// Two messages are expected within 5 seconds.
			assertTrue(greenMail.waitForIncomingEmail(5000, 2));
			MimeMessage mail = greenMail.getReceivedMessages()[0];
			assertEquals("Review Request for Potency Analysis Experiment Identifier: " + login + "-1", mail.getSubject());
			// Both the owner and the support_staff from parameters.txt get the mail.
			assertEquals(login + "@mail.example, helper@mail.example", mail.getHeader("To", ","));
			MimeMultipart parts = (MimeMultipart) mail.getContent();
			assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("Ada King is requesting review for the experiment: " + login + "-1."));
			List<String> attached = new ArrayList<String>();
			for (int i = 1; i < parts.getCount(); i++) {
				assertEquals(Part.ATTACHMENT, parts.getBodyPart(i).getDisposition());
				attached.add(parts.getBodyPart(i).getFileName());
			}
			// The original upload comes first, followed by the zipped analysis.
			assertEquals(List.of("data.csv", login + "-1.zip"), attached);
			// The zip kept under repository/reviews holds the input files beneath the analysis id.
			try (ZipFile zip = new ZipFile(new File(tmp, "repository/reviews/" + login + "-1.zip"))) {
				assertTrue(zip.getEntry(login + "-1/input/parameters.txt") != null && zip.getEntry(login + "-1/input/input.txt") != null);
			}

			// another user's analysis is not mailed
			response = new WebApp.Response();
			WebApp.servlet("/NotifyReviewBaseServlet", WebApp.context(tmp)).service(WebApp.request("analysisID", login + "-1",
					"session_user", login + "x", "type", "request_review", "analysis_name", "Potency", "repository_path",
					new File(tmp, "repository").getPath()), response.mock);
			// The session user does not own the analysis, so the body is "false" and the mail
			// count stays at 2.
			assertEquals("false", response.body());
			assertEquals(2, greenMail.getReceivedMessages().length);
		} finally {
			try (Connection db = WebApp.db(); Statement st = db.createStatement()) {
				st.executeUpdate("delete from shrdat.person_mv where pelbetor_login = '" + login + "'");
			}
			System.clearProperty("mail.smtp.port");
			greenMail.stop();
		}
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
