/*
 * Robolectric tests that check the generated R class against the packaged resources. Every int
 * constant must resolve to a resource whose type and entry name match its nested class and field
 * name, and the RecyclerView styleable indices must select the right attributes and read back
 * typed values. Bool and string constants must be found again by name, icons and XML resources
 * must load, and the icon picker layout must inflate under the app theme. All tests read R
 * reflectively through constants and share one application context and its resources.
 */
package android.support.v7.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /** R's own constants of one nested class; Robolectric adds a field of its own to instrumented classes. */
    private static List<Field> constants(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            // Only static int fields pass, so int[] styleable arrays and any field that is not a
            // static int are dropped.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                fields.add(field);
            }
        }
        return fields;
    }

    @Test
    public void everyConstantNamesItsResource() throws Exception {
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Styleable ints are indices into attribute arrays, not resource ids, so they would
            // fail the type and name checks below.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : constants(type)) {
                int id = field.getInt(null);
                // For R.drawable the simple name "drawable" must equal the type name the id
                // resolves to; the field name is the failure message.
                assertEquals(field.getName(), type.getSimpleName(), resources.getResourceTypeName(id));
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                count++;
            }
        }
        // Total across all nested classes except styleable, so adding or removing any resource
        // changes this count.
        assertEquals(953, count);
        int[] attrs = R.styleable.RecyclerView;
        // Each index constant must select, from the styleable array, the attribute id with the
        // matching name.
        assertEquals(android.R.attr.orientation, attrs[R.styleable.RecyclerView_android_orientation]);
        assertEquals(R.attr.layoutManager, attrs[R.styleable.RecyclerView_layoutManager]);
        assertEquals(R.attr.spanCount, attrs[R.styleable.RecyclerView_spanCount]);
        assertEquals(R.attr.reverseLayout, attrs[R.styleable.RecyclerView_reverseLayout]);
        assertEquals(R.attr.stackFromEnd, attrs[R.styleable.RecyclerView_stackFromEnd]);
    }

    @Test
    public void recyclerViewAttributesReadBack() {
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "vertical")
                .addAttribute(R.attr.layoutManager, "GridLayoutManager")
                .addAttribute(R.attr.spanCount, "4")
                .addAttribute(R.attr.reverseLayout, "false")
                .addAttribute(R.attr.stackFromEnd, "true")
                .build();
        TypedArray values = context.obtainStyledAttributes(set, R.styleable.RecyclerView);
        try {
            // "vertical" is parsed as the orientation enum value 1; the -1 default would show the
            // attribute was not found.
            assertEquals(1, values.getInt(R.styleable.RecyclerView_android_orientation, -1));
            assertEquals("GridLayoutManager", values.getString(R.styleable.RecyclerView_layoutManager));
            assertEquals(4, values.getInt(R.styleable.RecyclerView_spanCount, 1));
            // Defaults are the opposite of the expected values, so a missing attribute fails
            // instead of passing by default.
            assertFalse(values.getBoolean(R.styleable.RecyclerView_reverseLayout, true));
            assertTrue(values.getBoolean(R.styleable.RecyclerView_stackFromEnd, false));
        } finally {
            // Recycling in finally releases the typed array even when an assertion throws.
            values.recycle();
        }
        assertEquals(20, resources.getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame));
    }

    @Test
    public void launcherFindsTheThemeSettingsByName() throws Exception {
        String pack = context.getPackageName();
        // getIdentifier searches by package, so R's package must equal the application package for
        // the name lookups to match.
        assertEquals(R.class.getPackage().getName(), pack);
        for (Field field : constants(R.bool.class)) {
            // Looks up by name and type string, and the result must equal the compiled constant;
            // every bool must also be true and every string non-empty.
            int id = resources.getIdentifier(field.getName(), "bool", pack);
            assertEquals(field.getName(), field.getInt(null), id);
            assertTrue(field.getName(), resources.getBoolean(id));
        }
        for (Field field : constants(R.string.class)) {
            int id = resources.getIdentifier(field.getName(), "string", pack);
            assertEquals(field.getName(), field.getInt(null), id);
            assertFalse(field.getName(), resources.getString(id).isEmpty());
        }
        // An unknown name resolves to 0 rather than throwing.
        assertEquals(0, resources.getIdentifier("config_not_in_pack", "bool", pack));
    }

    @Test
    public void iconSetLoads() throws Exception {
        List<Field> icons = constants(R.drawable.class);
        // Mipmaps join the drawables so both sets go through the same non-null load check.
        icons.addAll(constants(R.mipmap.class));
        for (Field field : icons) {
            assertNotNull(field.getName(), context.getDrawable(field.getInt(null)));
        }
        assertEquals(0, resources.getStringArray(R.array.icon_pack).length);
        for (int id : new int[] {R.xml.appfilter, R.xml.drawable}) {
            XmlResourceParser parser = resources.getXml(id);
            // Skips events up to the first start tag; reaching the end of the document first fails
            // the test.
            while (parser.next() != XmlPullParser.START_TAG) {
                assertTrue(parser.getEventType() != XmlPullParser.END_DOCUMENT);
            }
            assertEquals("resources", parser.getName());
            parser.close();
        }
    }

    @Test
    public void iconPickerInflatesUnderAppTheme() {
        // Wrapping with AppTheme lets theme attributes in the layout resolve; inflating with a
        // null parent attaches nothing.
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        View picker = LayoutInflater.from(themed).inflate(R.layout.icon_picker, null);
        assertTrue(picker.findViewById(R.id.icon_grid) instanceof GridView);
    }
}
