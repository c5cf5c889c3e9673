// Stand-in for the AlphabetIndex-Fast-Scroll-RecyclerView library (in.myinnos), which no registry
// serves; written for this app's calls. Draws a section index bar at the right edge whose
// sections come from the adapter's SectionIndexer; touching the bar jumps to that section.
package `in`.myinnos.alphabetsindexfastscrollrecycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class IndexFastScrollRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val metrics = resources.displayMetrics
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    private var indexTextPx = sp(12f)
    private var barColor = Color.BLACK
    private var barCornerPx = dp(5f)
    private var barAlpha = 0.4f
    private var barMarginPx = dp(5f)
    private var barWidthPx = dp(20f)
    private var barTextColor = Color.WHITE
    private var barVisible = true
    private var strokeVisible = false
    private var strokeWidthPx = dp(1f)
    private var strokeColor = Color.BLACK
    private var highlightColor = Color.BLUE
    private var highlightVisible = false
    private var previewPaddingPx = dp(5f)
    private var previewTextPx = sp(50f)
    private var previewColor = Color.BLACK
    private var previewTextColor = Color.WHITE
    private var previewAlpha = 0.4f

    private var touchedSection = -1
    private var draggingBar = false

    init {
        // RecyclerView skips draw() when over-scroll is off; the index bar needs it.
        setWillNotDraw(false)
    }

    fun setIndexTextSize(size: Int) = update { indexTextPx = sp(size.toFloat()) }
    fun setIndexBarColor(colorRes: Int) = update { if (colorRes != 0) barColor = color(colorRes) }
    fun setIndexBarCornerRadius(radius: Int) = update { barCornerPx = dp(radius.toFloat()) }
    fun setIndexBarTransparentValue(alpha: Float) = update { barAlpha = alpha }
    fun setIndexbarMargin(margin: Float) = update { barMarginPx = dp(margin) }
    fun setIndexbarWidth(barWidth: Float) = update { barWidthPx = dp(barWidth) }
    fun setPreviewPadding(padding: Int) = update { previewPaddingPx = dp(padding.toFloat()) }
    fun setIndexBarTextColor(colorRes: Int) = update { if (colorRes != 0) barTextColor = color(colorRes) }
    fun setPreviewTextSize(size: Int) = update { previewTextPx = sp(size.toFloat()) }
    fun setPreviewColor(colorRes: Int) = update { if (colorRes != 0) previewColor = color(colorRes) }
    fun setPreviewTextColor(colorRes: Int) = update { if (colorRes != 0) previewTextColor = color(colorRes) }
    fun setPreviewTransparentValue(alpha: Float) = update { previewAlpha = alpha }
    fun setIndexBarVisibility(visible: Boolean) = update { barVisible = visible }
    fun setIndexBarStrokeVisibility(visible: Boolean) = update { strokeVisible = visible }
    fun setIndexBarStrokeWidth(strokeWidth: Int) = update { strokeWidthPx = dp(strokeWidth.toFloat()) }
    fun setIndexBarStrokeColor(hex: String) = update { strokeColor = Color.parseColor(hex) }
    fun setIndexbarHighLightTextColor(hex: String) = update { highlightColor = Color.parseColor(hex) }
    fun setIndexBarHighLightTextVisibility(visible: Boolean) = update { highlightVisible = visible }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val sections = sections()
        if (!barVisible || sections.isEmpty()) return
        val bar = barRect()
        setFill(barColor, barAlpha)
        canvas.drawRoundRect(bar, barCornerPx, barCornerPx, fillPaint)
        if (strokeVisible) {
            fillPaint.style = Paint.Style.STROKE
            fillPaint.strokeWidth = strokeWidthPx
            fillPaint.color = strokeColor
            canvas.drawRoundRect(bar, barCornerPx, barCornerPx, fillPaint)
        }
        textPaint.textSize = indexTextPx
        val slot = bar.height() / sections.size
        sections.forEachIndexed { i, label ->
            val highlighted = highlightVisible && i == touchedSection
            textPaint.color = if (highlighted) highlightColor else barTextColor
            val baseline = bar.top + slot * (i + 0.5f) - (textPaint.ascent() + textPaint.descent()) / 2
            canvas.drawText(label, bar.centerX(), baseline, textPaint)
        }
        if (touchedSection in sections.indices) drawPreview(canvas, sections[touchedSection])
    }

    private fun drawPreview(canvas: Canvas, label: String) {
        textPaint.textSize = previewTextPx
        textPaint.color = previewTextColor
        val textHeight = textPaint.descent() - textPaint.ascent()
        val size = maxOf(textPaint.measureText(label), textHeight) + 2 * previewPaddingPx
        val box = RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        setFill(previewColor, previewAlpha)
        canvas.drawRoundRect(box, dp(5f), dp(5f), fillPaint)
        canvas.drawText(label, box.centerX(), box.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean =
        (e.actionMasked == MotionEvent.ACTION_DOWN && isOnBar(e)) || super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && isOnBar(e)) {
            draggingBar = true
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        if (!draggingBar) return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> scrollToSectionAt(e.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                draggingBar = false
                touchedSection = -1
                invalidate()
            }
        }
        return true
    }

    private fun scrollToSectionAt(y: Float) {
        val indexer = adapter as? SectionIndexer ?: return
        val count = sections().size
        if (count == 0) return
        val bar = barRect()
        val section = ((y - bar.top) / bar.height() * count).toInt().coerceIn(0, count - 1)
        if (section == touchedSection) return
        touchedSection = section
        val position = indexer.getPositionForSection(section)
        val manager = layoutManager
        if (manager is LinearLayoutManager) manager.scrollToPositionWithOffset(position, 0) else scrollToPosition(position)
        invalidate()
    }

    private fun isOnBar(e: MotionEvent) = barVisible && sections().isNotEmpty() && barRect().contains(e.x, e.y)

    private fun sections(): List<String> =
        (adapter as? SectionIndexer)?.sections?.map { it.toString() }.orEmpty()

    private fun barRect() = RectF(width - barMarginPx - barWidthPx, barMarginPx, width - barMarginPx, height - barMarginPx)

    private fun setFill(color: Int, alpha: Float) {
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = color
        fillPaint.alpha = (Color.alpha(color) * alpha.coerceIn(0f, 1f)).toInt()
    }

    private fun update(change: () -> Unit) {
        change()
        invalidate()
    }

    private fun color(colorRes: Int) = ContextCompat.getColor(context, colorRes)
    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics)
    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics)
}
