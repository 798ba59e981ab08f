/*
 * Checks PdfUtils.getContent against text fixtures taken from one sample PDF, both for the whole
 * document and for several page ranges. Both sides are normalized before comparison, and every
 * fixture is loaded as a class-path resource next to this test class.
 */
package com.evtavan.xtrip.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 
 * Тестирование утилит PDF.
 */
public class PdfUtilsTest {
	private static File pdfFile;
	@BeforeClass
    public static void beforeClass() {
		// The PDF is resolved once for all tests, and each call below opens a fresh stream on it.
		pdfFile= getTestData("pdfContentTest.pdf");
	}
	@Test
    public void getContentTest() throws Exception {
		final String pdfContent=normalize(PdfUtils.getContent(new FileInputStream(pdfFile)));
        final String testFileContent=normalize(testFileContent(getTestData("pdfContentTestAllPages.txt")));
        Assert.assertEquals(pdfContent,testFileContent);
	}
	@Test
    public void getContentByPagesTest() throws Exception {
		String pdfContent=null;
		String testFileContent=null;
		pdfContent=normalize(PdfUtils.getContent(new FileInputStream(pdfFile),1,1));
        testFileContent=normalize(testFileContent(getTestData("pdfContentTestFirstPageOnly.txt")));
        Assert.assertEquals(pdfContent,testFileContent);
        
		pdfContent=normalize(PdfUtils.getContent(new FileInputStream(pdfFile),2,2));
        testFileContent=normalize(testFileContent(getTestData("pdfContentTestSecondPageOnly.txt")));
        Assert.assertEquals(pdfContent,testFileContent);
        
		pdfContent=normalize(PdfUtils.getContent(new FileInputStream(pdfFile),1,2));
        testFileContent=normalize(testFileContent(getTestData("pdfContentTestFisrt_SecondPages.txt")));
        Assert.assertEquals(pdfContent,testFileContent);
        
		// The range 2 to 3 exercises an end page above the start page.
		pdfContent=normalize(PdfUtils.getContent(new FileInputStream(pdfFile),2,3));
        testFileContent=normalize(testFileContent(getTestData("pdfContentTestSecond_ThirdPages.txt")));
        Assert.assertEquals(pdfContent,testFileContent);
	}
	private String testFileContent(final File file) throws Exception {
		try(BufferedReader reader=new BufferedReader(new FileReader(file))){
			StringBuilder res = new StringBuilder();
			int c = -1;
			// Reads char by char through FileReader, which decodes with the platform default
			// charset.
			while ((c = reader.read()) != -1) {
				res.append((char) c);
			}
			return res.toString();
		}

	}	
	/**
	 * Trimming and turning CRLF into LF lets fixtures saved with Windows line endings match the
	 * extracted text.
	 */
	private static String normalize(final String s) {
		return s.trim().replaceAll("\r\n", "\n");
	}
	private static File getTestData(final String fileName) {
		// With no leading slash, the path is resolved relative to this class's package on the
		// class path.
		String path = "test/testdata/pdfUtilsTest/" + fileName;
	    return IoUtil.url2file(PdfUtilsTest.class.getResource(path));
	}
}
