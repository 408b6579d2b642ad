/*
 * Turns one sheet of a spreadsheet, opened through Apache POI's WorkbookFactory, into text cell by
 * cell. Numeric cells are formatted as dates, whole numbers or display text according to lists of
 * 0-based column indexes held as strings, and formula cells yield their cached result.
 * readExcelFile keeps rows in memory as a map from row number to a map of 1-based column number to
 * value, and also appends cell values to caller-supplied where-clause lists. The
 * readExcelWriteTabFile overloads all end in the last one, which writes each row as a
 * tab-separated line. Both paths drop rows whose cells are all blank.
 */
package pelbetor.ri.asf.sa.analysis;

import pelbetor.ri.asf.sa.util.AppServerReturnObject;
import pelbetor.ri.asf.sa.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/*****************************************************************************************************
 * Methods to convert excel file to tab delimited or read as hash
 *****************************************************************************************************/
public class ExcelParser {

	/***************************************************************************************
	 * method to parse inputfile and put it as a hash
	 * 
	 * this method cannot be used for csv file
	 * 
	 ***************************************************************************************/
	public AppServerReturnObject readExcelFile(HashMap whereClauses, ArrayList dateCols, ArrayList intCols,
			String inputFile, int sheetNumber, int beginSkipCount, int endSkipCount) {

		// Starts as a failure; any exception is printed and this result is returned with no row
		// map.
		AppServerReturnObject asro = new AppServerReturnObject("Failed in readExcelFile", false, null);
		HashMap rowHash = new HashMap();
		try {

			Workbook wb;
			// The stream is closed once the workbook is loaded.
			try (FileInputStream fin = new FileInputStream(inputFile)) {
				wb = WorkbookFactory.create(fin);
			}

			Sheet sheet = wb.getSheetAt(sheetNumber);

			// getLastRowNum is 0-based, so this covers every row index up to the last one,
			// including missing rows.
			int rowCount = sheet.getLastRowNum() + 1;
			int emptyRowCount = 0;
			int rowIndex = 0;

			for (int i = 0; i < rowCount; i++) {
				// Here beginSkipCount skips row indexes, whether or not those rows exist.
				if (i < beginSkipCount) {
					continue;
				}
				HashMap colHash = new HashMap();
				boolean rowFlag = false;
				Row row = sheet.getRow(i);
				// Missing rows are counted as empty, so the numbering of kept rows stays
				// consecutive.
				if (row == null) {
					emptyRowCount = emptyRowCount + 1;
					continue;
				}
				// getLastCellNum is one past the last cell index and -1 for a row without cells;
				// in that case the loop does not run and the row counts as empty.
				int cellCount = row.getLastCellNum();

				for (int j = 0; j < cellCount; j++) {
					// Gaps come back as blank cells, so every column index up to the last cell
					// gets a value.
					Cell cell = row.getCell(j, Row.CREATE_NULL_AS_BLANK);
					String cellValue = "";
					if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
						// The default numeric text is Java's double form; e.g. 5 becomes 5.0.
						cellValue = Double.toString(cell.getNumericCellValue());
						// handle date here
						if (dateCols.contains(Integer.toString(j))) {
							SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
							// The number is read as an Excel date serial and printed as
							// MM/dd/yyyy.
							cellValue = formatter.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
						} else if (intCols.contains(Integer.toString(j))) {
							// The cast truncates toward zero; e.g. 3.9 becomes 3.
							int intVal = (int) cell.getNumericCellValue();
							cellValue = String.valueOf(intVal);
							// check if cellValue is in the hashMap call the
							// whereClauses now
							if (whereClauses.containsKey(Integer.toString(j)) && cellValue.length() > 0) {
								String clause = (String) whereClauses.get(Integer.toString(j));
								clause = clause + cellValue + ",";
								whereClauses.put(Integer.toString(j), clause);
							}
						} else {
							if (whereClauses.containsKey(Integer.toString(j)) && cellValue.length() > 0) {
								String clause = (String) whereClauses.get(Integer.toString(j));
								clause = clause + "'" + cellValue + "',";
								whereClauses.put(Integer.toString(j), clause);
							}
						}

						// handle string here
					} else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
						cellValue = cell.getStringCellValue();
						// now checking for whereClauses if the column is there
						if (whereClauses.containsKey(Integer.toString(j)) && cellValue.length() > 0) {
							String clause = (String) whereClauses.get(Integer.toString(j));
							clause = clause + "'" + cellValue + "',";
							whereClauses.put(Integer.toString(j), clause);
						}
					} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
						cellValue = getCachedFormulaValue(cell);
						// A cached numeric formula result follows the date and int column rules
						// like a numeric cell; otherwise the cached text or number is used.
						if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC && dateCols.contains(Integer.toString(j))) {
							SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
							cellValue = formatter.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
						} else if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC && intCols.contains(Integer.toString(j))) {
							int intVal = (int) cell.getNumericCellValue();
							cellValue = String.valueOf(intVal);
							// check if cellValue is in the hashMap call the
							// whereClauses now
							if (whereClauses.containsKey(Integer.toString(j)) && cellValue.length() > 0) {
								String clause = (String) whereClauses.get(Integer.toString(j));
								clause = clause + cellValue + ",";
								whereClauses.put(Integer.toString(j), clause);
							}
						} else {
							if (whereClauses.containsKey(Integer.toString(j)) && cellValue.length() > 0) {
								String clause = (String) whereClauses.get(Integer.toString(j));
								clause = clause + "'" + cellValue + "',";
								whereClauses.put(Integer.toString(j), clause);
							}
						}
					} else if (cell.getCellType() == Cell.CELL_TYPE_BLANK || cell.getCellType() == Cell.CELL_TYPE_ERROR) {
						// blank or error cell: value stays empty
					}
					// Whitespace-only values do not mark the row as having content.
					if (cellValue != null && cellValue.trim().length() > 0) {
						rowFlag = true;
					}
					// Column keys are 1-based Integers, unlike the 0-based indexes in dateCols,
					// intCols and whereClauses.
					colHash.put(new Integer(j + 1), cellValue);
				}

				// Now to process the read values and find out if all column
				// values are null or not
				if (!colHash.isEmpty() && rowFlag) {
					// Numbers kept rows from 0. E.g. with beginSkipCount 2, kept row 2 gets 0, row
					// 3 is missing, and kept row 4 gets 4-(2+1)=1.
					rowIndex = i - (beginSkipCount + emptyRowCount);
					rowHash.put(new Integer(rowIndex), colHash);
				} else {
					emptyRowCount = emptyRowCount + 1;
				}

			}

			// remove the extra rows depending upon the endSkipCount value
			for (int i = 0; i < endSkipCount; i++) {
				// Counts back from the last kept number; e.g. kept rows 0 to 9 with endSkipCount 2
				// drop 9 and 8.
				rowHash.remove(new Integer(rowIndex - i));
			}			

			asro.setCallSucceed(true);
			// Returns the row map, and the whereClauses map has been updated in place.
			asro.setReturnObject(rowHash);
			return asro;
		} catch (Exception e) {
			e.printStackTrace();
			return asro;
		}
	}

	/***************************************************************************************
	 * Method to read the excel file and write the contents in tab delimited
	 * file
	 ***************************************************************************************/
	public AppServerReturnObject readExcelWriteTabFile(int colSize, ArrayList dateCols, ArrayList intCols, ArrayList stringCols, String inputFile,
			String sheetName, int beginSkipCount, int endSkipCount, String toFile) {
		// This overload has no emptyDot, so empty cells stay empty.
		return readExcelWriteTabFile(colSize,dateCols, intCols, stringCols, false, inputFile, sheetName, beginSkipCount, endSkipCount, toFile);	               
	}

	public AppServerReturnObject readExcelWriteTabFile(int colSize,ArrayList dateCols, ArrayList intCols, ArrayList stringCols, boolean emptyDot,
			String inputFile, String sheetName, int beginSkipCount, int endSkipCount, String toFile) {
		
		// Only reorders the arguments: colSize becomes the cellCount of the full version.
		return readExcelWriteTabFile(dateCols, intCols, stringCols, emptyDot,
				inputFile, sheetName, beginSkipCount, endSkipCount, toFile,colSize);
	}

	/***************************************************************************************
	 * Method to read the excel file and write the contents in tab delimited
	 * file
	 ***************************************************************************************/
	public AppServerReturnObject readExcelWriteTabFile(ArrayList dateCols, ArrayList intCols, ArrayList stringCols, boolean emptyDot,
			String inputFile, String sheetName, int beginSkipCount, int endSkipCount, String toFile, int cellCount) {
		// Starts as a failure with an empty comment; an exception returns it unchanged.
		AppServerReturnObject asro = new AppServerReturnObject("", false, null);
		try {
			// Formats a cell the way the spreadsheet displays it; used only for columns listed in
			// stringCols.
			HSSFDataFormatter formatter = new HSSFDataFormatter();
			System.out.println("sheetName: "+sheetName);
			Workbook wb;
			try (FileInputStream fin = new FileInputStream(inputFile)) {
				wb = WorkbookFactory.create(fin);
			}
			Sheet sheet = null;
			
			// A name that Util.isNum accepts is used as a 0-based sheet index, and other text as a
			// sheet name; a null or empty name selects the first sheet.
			if(sheetName!=null && sheetName.length()!=0){
				if(Util.isNum(sheetName))
				   sheet = wb.getSheetAt(Integer.parseInt(sheetName));
				else
				   sheet = wb.getSheet(sheetName);
			}else{
				sheet = wb.getSheetAt(0);
			}
			
			String actualSheetName = sheet.getSheetName();
			System.out.println("actualSheetName: "+actualSheetName);
			// Spaces are removed before the NoBaseline test and before the name is used for an
			// output file.
			actualSheetName = actualSheetName.replaceAll(" ", "");
			boolean testFlag = false;
			if(actualSheetName.equalsIgnoreCase("NoBaseline")){
				System.out.println("actualSheetName: "+actualSheetName);
			    testFlag = true;	
			}
			else 				    
			    testFlag = false;								
			
			// When toFile is a folder, the output goes to <folder>/<sheet name without
			// spaces>.txt.
			if (new File(toFile).isDirectory()) {
				toFile = toFile + File.separator + actualSheetName + ".txt";
			}
			
			PrintStream ps = new PrintStream(new FileOutputStream(toFile));

			int rowCount = sheet.getPhysicalNumberOfRows();
			Iterator it = sheet.rowIterator();
			int lastRowNum = sheet.getLastRowNum();
			System.out.println("rowCount: "+ rowCount+";"+"lastRowNum: "+lastRowNum);

			// checking for number of cols if cellCount is greater than 0
			if (cellCount != 0 && cellCount > sheet.getRow(0).getLastCellNum()) {
				asro.setCallSucceed(false);
				asro.setComment("Detected fewer than " + cellCount + " columns in sheet: " + actualSheetName + "\n");
				ps.close();
				return asro;
			}

			int i = 0;
			// The iterator visits only rows that exist, so here beginSkipCount counts existing
			// rows, not row indexes.
			while (it.hasNext()) {
				if (i < beginSkipCount) {
					// skip the leading rows
					it.next();
					i = i + 1;
					continue;
				}
				HashMap colHash = new HashMap();
				boolean rowFlag = false;
				Row row = (Row) it.next();

				if (row == null) {
				   continue;
				}
			
				if (cellCount == 0) {
					cellCount = row.getLastCellNum();
				}
				
				String line = ""; // building empty line
				// Cells past a row's end come back as blank, so each line holds exactly cellCount
				// values.
				for (int j = 0; j < cellCount; j++) { 
					Cell cell = row.getCell(j, Row.CREATE_NULL_AS_BLANK);
					
					String cellValue = "";
					if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
						cellValue = Double.toString(cell.getNumericCellValue());
						// handle date here
						if (dateCols.contains(Integer.toString(j))) {
							SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
							cellValue = formatter1.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
						} else if (intCols.contains(Integer.toString(j))) {
							int intVal = (int) cell.getNumericCellValue();
							cellValue = String.valueOf(intVal);
						} else if (stringCols.contains(Integer.toString(j))) {						
							// For stringCols the number is written as displayed; e.g. a
							// General-formatted 5 gives 5 rather than 5.0.
							cellValue = formatter.formatCellValue(cell);
						}

						// handle string here
					} else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
						// String cells are trimmed here, unlike in readExcelFile.
						cellValue = cell.getStringCellValue().trim();						

					} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
						// Formula results are used as cached; the date, int and string column
						// rules do not apply to them here.
						cellValue = getCachedFormulaValue(cell);
						
					} else if (cell.getCellType() == Cell.CELL_TYPE_BLANK || cell.getCellType() == Cell.CELL_TYPE_ERROR) {
						// blank or error cell: value stays empty
					}
					if (cellValue != null && cellValue.trim().length() > 0) {
						rowFlag = true;
					}

					// The dot is added after the content check, so a row of only empty cells is
					// still skipped even with emptyDot.
					if (emptyDot && cellValue.length() == 0) {
						cellValue = ".";
					}

					colHash.put(new Integer(j + 1), cellValue);
					// Every value is followed by a tab, so each line ends with a trailing tab.
					line = line + cellValue + "\t";
				}

				// Now to process the read values and find out if all column
				// values are null or not
				if (!colHash.isEmpty() && rowFlag) {
					ps.println(line);
				}
				
				i = i + 1;
			}

			asro.setCallSucceed(true);
			ps.flush();
			ps.close();
			return asro;
		} catch (Exception e) {
			e.printStackTrace();
			return asro;
		}
	}

	/**
	 * The saved result of a formula cell: its text, its number, or empty for a boolean or error result.
	 */
	private static String getCachedFormulaValue(Cell cell) {
		// Reads the value saved in the file without recalculating it; a numeric result uses Java's
		// double text, e.g. 2.0.
		return cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING ? cell.getStringCellValue() : cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC ? Double.toString(cell.getNumericCellValue()) : "";
	}

}
