/*
 * Builds a labelled input field when constructed: init reads the JfEditText styled attributes into
 * the public properties, then creates a label TextView and a MaterialEditText and adds them in
 * that order. The label shows fieldName, plus a red bold " *" when isRequired is set. setLabel and
 * setJfEditTextLabelColor store their value and then rebuild the label through setRequiredField.
 * setText and isDisabled share editTextValue and isDisabled, and each call reapplies the text,
 * enabled state and alpha together.
 */
package com.evravan.jfdownloader.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.rengwuxian.materialedittext.MaterialEditText
import com.evravan.jfdownloader.R

/**
 * Compound field of a label above a MaterialEditText; both constructors build the children.
 */
class JfEditText : LinearLayout {

    var inputType = InputType.TYPE_CLASS_TEXT
    var isDisabled = false
    var editTextHasFocus = false
    var fieldName = "Field Name"
    var labelColor = Color.BLACK
    var countryCodeColor = Color.BLACK
    var editTextHint = ""
    var isRequired = false
    var editTextValue = ""
    var fieldType = 1
    /**
     * Assigned in init, which both constructors call, so the setters below can use it once
     * construction has finished.
     */
    lateinit var edittext: MaterialEditText
    lateinit var labelView: TextView

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * attrs is null from the one-argument constructor, in which case every attribute read below
     * falls back to its given default.
     */
    private fun init(context: Context, attrs: AttributeSet?) {

        val array =
            context.obtainStyledAttributes(attrs, R.styleable.JfEditText)
        isRequired = array.getBoolean(R.styleable.JfEditText_isRequired, false)
        editTextHasFocus = array.getBoolean(R.styleable.JfEditText_editTextHasFocus, false)
        isDisabled = array.getBoolean(R.styleable.JfEditText_isDisabled, false)
        // getString gives null for an absent attribute, so let keeps the property's initial value.
        array.getString(R.styleable.JfEditText_JfFieldLabel)?.let {
            fieldName = it
        }
        array.getString(R.styleable.JfEditText_JfHint)?.let {
            editTextHint = it
        }
        array.getString(R.styleable.JfEditText_JfFieldValue)?.let {
            editTextValue = it
        }
        inputType = array.getInt(R.styleable.JfEditText_JfInputType, InputType.TYPE_CLASS_TEXT)
        fieldType = array.getInt(R.styleable.JfEditText_JfFieldType, 1)
        // The TypedArray must not be read after recycle, so every attribute is read above this
        // line.
        array.recycle()
        // Clears any existing children so the layout ends up holding exactly the label followed by
        // the edit text.
        removeAllViews()
        orientation = VERTICAL
        labelView = TextView(context)
        val tvParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        labelView.layoutParams = tvParams
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val typeface = ResourcesCompat.getFont(context, R.font.avenir_next_medium)
        labelView.typeface = typeface
        if (isRequired) {
            // For fieldName "Name" the string is "Name *" (length 6), so both spans cover indices
            // 4 to 6, the space and the asterisk.
            val str = SpannableString("$fieldName *")
            str.setSpan(
                ForegroundColorSpan(Color.RED), fieldName.length, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            str.setSpan(StyleSpan(Typeface.BOLD), fieldName.length, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            labelView.text = str
        } else {
            labelView.text = fieldName
        }
        addView(labelView)
        edittext = MaterialEditText(context)
        val etParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        edittext.layoutParams = etParams

        // the attribute value selects one of three preset input modes
        when (inputType) {
            // Values other than 1, 2 and 3 leave the edit text's own input type; inputType here is
            // read as a mode selector, not as InputType flags, and its default of 1 is mode 1.
            1 -> edittext.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            2 -> edittext.inputType =
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_CLASS_NUMBER
            3 -> edittext.inputType =
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        edittext.setPaddings(
            Common.getPixelsInDP(context, 4),
            0, Common.getPixelsInDP(context, 4), 0
        )
        edittext.setShowClearButton(false)
        edittext.setErrorColor(Color.RED)
        edittext.setMetTextColor(ContextCompat.getColor(context, R.color.colorOnPrimary))
        edittext.setPrimaryColor(ContextCompat.getColor(context, R.color.colorOnPrimary))
        edittext.setBaseColor(ContextCompat.getColor(context, R.color.colorOnPrimary))
        addView(edittext)
        // Focus is requested only after addView, once the edit text is a child of this layout.
        if (editTextHasFocus) {
            edittext.requestFocus()
        }
        if (editTextHint.isNotEmpty()) {
            edittext.hint = editTextHint
        }
        if (editTextValue.isNotEmpty() || isDisabled) {
            // Goes through setText so the disabled alpha and enabled state are applied together
            // with the initial value, also when a disabled field has none.
            setText(editTextValue)
        }
    }


    fun isDisabled(isDisabled: Boolean) {
        this.isDisabled = isDisabled
        setText(editTextValue)
    }

    /**
     * Besides setting the text, this reapplies enabled state and alpha from isDisabled: disabled
     * gives a disabled edit text at alpha 0.6, otherwise enabled at alpha 1.
     */
    fun setText(text: String) {
        editTextValue = text
        edittext.setText(editTextValue)
        edittext.isEnabled = !isDisabled
        if (isDisabled) {
            edittext.alpha = 0.6f
        } else {
            edittext.alpha = 1f
        }
    }

    /**
     * The label is rebuilt with the current isRequired and labelColor, so a required field keeps
     * its asterisk.
     */
    fun setLabel(labelText: String) {
        fieldName = labelText
        setRequiredField(isRequired)
    }

    fun setJfEditTextLabelColor(color: Int) {
        labelColor = color
        setRequiredField(isRequired)

    }

    fun setJfMobileCountryColor(color: Int) {
        countryCodeColor = color
    }

    /**
     * Unlike the label built in init, this version applies labelColor and sets the label alpha to
     * 0.8.
     */
    fun setRequiredField(required: Boolean) {
        isRequired = required
        if (isRequired) {
            val str = SpannableString("$fieldName *")
            str.setSpan(
                ForegroundColorSpan(Color.RED), fieldName.length, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            str.setSpan(StyleSpan(Typeface.BOLD), fieldName.length, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            // The span runs from 0 to length - 1: for "Name *" that is indices 0 to 5, covering
            // the name and the space, so the asterisk keeps its red span.
            str.setSpan(ForegroundColorSpan(labelColor), 0, str.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            labelView.text = str
        } else {
            labelView.text = fieldName
            // Without the asterisk the colour goes on the TextView itself; with it, the colour is
            // carried only by the span.
            labelView.setTextColor(labelColor)
        }
        labelView.alpha = 0.8f

    }

    /**
     * isDisabled is left unchanged, so a later setText or isDisabled call resets the edit text's
     * enabled state from isDisabled.
     */
    fun setEnable(isEnable: Boolean) {
        edittext.isEnabled = isEnable
        // Alpha is set on the whole layout, not the edit text: 1 when enabled, 0.6 when disabled.
        setAlpha(if (isEnable) 1f else 0.6f)
    }
}
