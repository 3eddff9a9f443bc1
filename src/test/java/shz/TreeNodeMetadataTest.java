package shz;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TreeNodeMetadataTest {

    @Test
    public void tagsForFirstChildNextSiblingAndChild() {
        // No parent and no previous sibling gives the first root tag.
        assertEquals("0", TreeNodeMetadata.tag(null, null));
        assertEquals("1.2.0", TreeNodeMetadata.tag("1.2", ""));
        // Otherwise the last segment of the previous sibling goes up by one, so "1.2.3" becomes
        // "1.2.4".
        assertEquals("1.2.4", TreeNodeMetadata.tag("1.2", "1.2.3"));
        // ARRAY_62 is 0-9, A-Z, a-z
        assertEquals("A", TreeNodeMetadata.tag(null, "9"));
        assertEquals("a", TreeNodeMetadata.tag(null, "Z"));
        // carries keep the width and grow the string past the last digit 'z'
        assertEquals("1.10", TreeNodeMetadata.tag("1", "1.0z"));
        assertEquals("3.100", TreeNodeMetadata.tag("3", "3.zz"));
    }

    @Test
    public void lbtCmpOrdersByValueInArray62() {
        // "z" (61) is below "10" (62) although it sorts after it as a string
        assertEquals(-1, TreeNodeMetadata.lbtCmp(0, "z", "10"));
        assertEquals(1, TreeNodeMetadata.lbtCmp(0, "a", "Z"));
        assertEquals(0, TreeNodeMetadata.lbtCmp(0, "1A", "1A"));
        // with idx > 0 only the part from idx on is compared
        assertEquals(1, TreeNodeMetadata.lbtCmp(2, "1.10", "1.z"));
        assertEquals(-1, TreeNodeMetadata.lbtCmp(2, "9.B", "1.b"));
    }

    @Test
    public void dpTagsListsAllAncestors() {
        // Ancestors are the prefixes at each dot, shortest first. A root tag has none.
        assertEquals(Arrays.asList("1", "1.1", "1.1.1"), TreeNodeMetadata.dpTags("1.1.1.1"));
        assertEquals(Arrays.asList("A"), TreeNodeMetadata.dpTags("A.0"));
        assertEquals(Collections.emptyList(), TreeNodeMetadata.dpTags("5"));
        try {
            // A blank tag is rejected.
            TreeNodeMetadata.dpTags(" ");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
