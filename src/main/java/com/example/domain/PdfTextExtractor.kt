package com.example.domain

import com.tom_roush.pdfbox.contentstream.operator.Operator
import com.tom_roush.pdfbox.cos.COSBase
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition
import com.tom_roush.pdfbox.util.Matrix

/**
 * PDF text (pdfbox-android): pages are separated by a form feed, and each image is replaced,
 * in place, by [TestBankParser]'s `[UNEC_PDF_IMAGE]` marker.
 * `PDFBoxResourceLoader.init(context)` must be called first.
 */
object PdfTextExtractor {
    private const val IMAGE_MARKER = "[UNEC_PDF_IMAGE]"

    /** An unreadable PDF gives an empty text. */
    fun extractText(bytes: ByteArray): String = runCatching {
        PDDocument.load(bytes).use { doc -> ImageMarkingStripper().apply { pageEnd = "\u000C" }.getText(doc) }
    }.getOrDefault("")

    private class ImageMarkingStripper : PDFTextStripper() {
        override fun processOperator(operator: Operator, operands: List<COSBase>) {
            val name = operands.firstOrNull() as? COSName
            if (operator.name == "Do" && name != null && resources?.getXObject(name) is PDImageXObject) {
                // The image fills the unit square of the current matrix: the marker takes its place.
                val ctm = graphicsState.currentTransformationMatrix
                val box = currentPage.cropBox
                val width = ctm.scalingFactorX
                processTextPosition(
                    TextPosition(
                        currentPage.rotation, box.width, box.height,
                        Matrix.getTranslateInstance(ctm.translateX, ctm.translateY),
                        ctm.translateX + width, ctm.translateY, ctm.scalingFactorY, width, 1f,
                        IMAGE_MARKER, intArrayOf(), null, 1f, 1,
                    )
                )
            }
            super.processOperator(operator, operands)
        }
    }
}
