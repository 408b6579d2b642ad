/*
 * Tests how CreateAnalysisID stores an uploaded table and how it reports a failed conversion. Each
 * test uses a fresh temporary folder as the upload folder, with the repository in a subfolder. A
 * CSV upload of type TAB_TITLE_MAP is expected to come out tab-separated with rewritten titles and
 * a title map, and any other type is copied unchanged. process() is expected to answer with XML
 * whose ResultContent holds the new analysis ID, and the conversion error is written to a feedback
 * file under that ID.
 */
package pelbetor.ri.asf.sa.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CreateAnalysisID's title mapping, plain copy and failure feedback.
 */
class CreateAnalysisIDTest {

	@TempDir
	File tmp;

	/**
	 * Builds the request properties the constructor reads: the repository and upload folders
	 * inside tmp, the session user, and the upload's type and file name.
	 */
	private Properties input(String fileType, String filePath) {
		Properties p = new Properties();
		p.setProperty("repository_path", new File(tmp, "repository").getPath());
		p.setProperty("upload_path", tmp.getPath());
		p.setProperty("session_user", "tester");
		p.setProperty("FileType", fileType);
		p.setProperty("FilePath", filePath);
		return p;
	}

	@Test
	void tabTitleMapWritesMappedTitlesAndTabs() throws Exception {
		// The titles hold a space, parentheses and a percent sign, and the expected output shows
		// each one rewritten, e.g. 'Conc (nM)' becomes 'Conc_nM_'. The data cell 'S 2' keeps its
		// space.
		Files.write(new File(tmp, "in.csv").toPath(), "Sample ID,Conc (nM),Resp%\nS1,1.5,20\nS 2,3,40\n".getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp, "input.txt");
		CreateAnalysisID caid = new CreateAnalysisID(input("TAB_TITLE_MAP", "in.csv"));
		assertTrue(caid.saveInputFile(new File(tmp, "in.csv").getPath(), out.getPath(), null).isCallSucceed());
		assertEquals("Sample_ID\tConc_nM_\tResp_\nS1\t1.5\t20\nS 2\t3\t40\n", AnalysisServletsTest.read(out));
		// title_map.txt pairs each original title with its rewritten form, one per line in column
		// order.
		assertEquals("Sample ID=Sample_ID\nConc (nM)=Conc_nM_\nResp%=Resp_\n", AnalysisServletsTest.read(new File(tmp, "title_map.txt")));

		// any other type: a plain copy; a missing upload fails
		caid = new CreateAnalysisID(input("TXT", "in.csv"));
		assertTrue(caid.saveInputFile(new File(tmp, "in.csv").getPath(), new File(tmp, "copy.txt").getPath(), null).isCallSucceed());
		assertEquals(AnalysisServletsTest.read(new File(tmp, "in.csv")), AnalysisServletsTest.read(new File(tmp, "copy.txt")));
		// The same call on an upload that does not exist reports failure through the return object
		// instead of throwing.
		assertFalse(caid.saveInputFile(new File(tmp, "none.csv").getPath(), new File(tmp, "copy.txt").getPath(), null).isCallSucceed());
	}

	@Test
	void failedConversionLeavesFeedbackFile() throws Exception {
		Properties p = input("EXCEL_MULTITAB", "in.xls");
		p.setProperty("tabsColConfigs", "not json");
		// The malformed tabsColConfigs makes the multi-tab conversion fail, and the test checks
		// that this failure is recorded.
		p.setProperty("tabSize", "1");
		CreateAnalysisID caid = new CreateAnalysisID(p);
		String result = new String(caid.process(), StandardCharsets.UTF_8);
		// The regex keeps only the text inside ResultContent. If the tag were absent the whole
		// result would remain, and the startsWith check below would fail with the result as its
		// message.
		String id = result.replaceAll(".*<ResultContent>(.*)</ResultContent>", "$1");
		assertTrue(id.startsWith("tester-"), result);
		// The ID begins with the session user and a dash, and the JSON error ends up in
		// feedback.txt in the analysis's output folder.
		assertEquals("Invalid JSON string: not json", AnalysisServletsTest.read(new File(tmp, "repository/" + id + "/output/feedback.txt")));
	}
}
