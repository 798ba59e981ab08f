package com.evtavan.xtrip.common.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * 
 * Утилиты для работы с PDF.
 */
public final class PdfUtils {
	
	/**
	 * Private constructor: the class holds only static helpers.
	 */
	private PdfUtils() {
	}
	/**
     * Возвращает все содержимое PDF документа в виде текста.
     * 
     * @param inputStream
     *            входной поток данных
     * @return строка с содержимым PDF документа
     * @throws IOException
     *             - в случае невозможности чтения входного потока
     */
	public static String getContent(InputStream inputStream) throws IOException {
		// Zero for both bounds means the whole document.
		return getContent(inputStream, 0, 0);
	}
	/**
     * Возвращает содержимое PDF документа в виде текста, во входном диапазоне страниц.
     * 
     * @param inputStream
     *            входной поток данных.
     * @param startPage
     *            номер первой страницы, с которой нужно извлечь данные. Нумерация начинается с 1. Если указан ноль,
     *            то данные извлекаются с первой страницы.
     * @param endPage
     *            номер последней страницы, по которую необходимо извлечь данные. Если указан ноль, то будут извлечены
     *            данные до последней страницы включительно. Если задан номер больше, чем количество страниц в
     *            документе, то будут извлечены данные до последней страницы включительно. Если задан номер меньше, чем
     *            начальный, то будут извлечены данные со страницы startPage до последней страницы включительно.
     * @return строка с содержимым PDF документа для заданного диапазона страниц.
     * @throws IOException
     *             - в случае невозможности чтения входного потока.
     */
    public static String getContent(InputStream inputStream, int startPage, int endPage) throws IOException {
        // The document is closed on both return and exception.
        try (PDDocument pdfDocument = PDDocument.load(inputStream)) {
            PDFTextStripper pdfTextStripper = new PDFTextStripper();
            // Zero or a negative value leaves the stripper on its default first page.
            if (startPage > 0)
                pdfTextStripper.setStartPage(startPage);
            if (endPage > 0) {
                // An end below the start is ignored, so text runs to the last page: (3, 2) gives
                // page 3 onward.
                if (endPage >= startPage)
                    pdfTextStripper.setEndPage(endPage);
            }
            return pdfTextStripper.getText(pdfDocument);
        }
    }
}
