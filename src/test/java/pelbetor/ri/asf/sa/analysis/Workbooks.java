package pelbetor.ri.asf.sa.analysis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Test support: writes workbooks made of (sheet name, rows) pairs; a cell is a Double,
 * a String, a formula written "=B2*2", or null (no cell); a null row is left out. Formulas are
 * evaluated, as Excel saves their values.
 */
class Workbooks {

	/**
	 * Arguments alternate sheet name and rows, so an odd count fails on sheets[s + 1]. The index r
	 * becomes the row number: a null row leaves a gap, while {} creates an empty row.
	 */
	static File write(File file, Object... sheets) throws Exception {
		// The extension chooses the format: .xlsx writes XSSF, anything else writes the older XLS
		// (HSSF).
		Workbook wb = file.getName().endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
		for (int s = 0; s < sheets.length; s += 2) {
			Sheet sheet = wb.createSheet((String) sheets[s]);
			Object[][] rows = (Object[][]) sheets[s + 1];
			for (int r = 0; r < rows.length; r++) {
				if (rows[r] == null) {
					continue;
				}
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					Object v = rows[r][c];
					if (v instanceof Double) {
						row.createCell(c).setCellValue((Double) v);
					} else if (v instanceof String && ((String) v).startsWith("=")) {
						row.createCell(c).setCellFormula(((String) v).substring(1));
					} else if (v != null) {
						// Only Double and String cells are accepted; any other type fails this
						// cast.
						row.createCell(c).setCellValue((String) v);
					}
				}
			}
		}
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		try (OutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
		return file;
	}
}
