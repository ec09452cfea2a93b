/*
 * Checks the JSON forms of the API's types with kotlinx Json, mostly through roundTrip, which
 * encodes a value, asserts that decoding gives it back, and returns the JSON. Each test then
 * asserts on field names, type discriminators or the exact output.
 */
package fleet.api

import dravizo.operation.Operation
import fleet.api.workspace.CodeInsightDocument
import fleet.api.workspace.CodeInsightDocumentId
import fleet.api.workspace.CodeInsightEditor
import fleet.api.workspace.CodeInsightEvent
import fleet.api.workspace.DocumentLocation
import fleet.util.ModuleInfo
import fleet.util.UID
import java.lang.module.ModuleDescriptor
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json

class SerializationTest {
  private inline fun <reified T> roundTrip(value: T): String =
    Json.encodeToString(value).also { assertEquals(value, Json.decodeFromString<T>(it)) }

  @Test
  fun `FoundText uses snake_case names`() {
    // Only line_number and absolute_offset_in_bytes are looked for, so the other fields are
    // checked just by the round trip.
    val json = roundTrip(FoundText(ProtocolPath(listOf("src", "a.kt")), "val a", 3, 40, 0, 5))
    assertContains(json, "\"line_number\":3")
    assertContains(json, "\"absolute_offset_in_bytes\":40")
  }

  @Test
  fun `HostId is its bare UID`() {
    // The JSON is a quoted string, not an object, since HostId is written as its UID.
    assertEquals("\"h1\"", roundTrip(HostId(UID("h1"))))
  }

  @Test
  fun `JvmProject drops source sets without roots and groups roots by type`() {
    fun root(type: JvmSourceRootType, vararg path: String) = JvmSourceRoot(type, ProtocolPath(path.toList()))
    val main = JvmSourceSet(
      JvmSourceSetId("main"),
      listOf(root(JvmSourceRootType.Sources, "p", "src"), root(JvmSourceRootType.Resources, "res"), root(JvmSourceRootType.Sources, "gen")),
    )
    // The second source set has no roots, so the expected JSON lists only main.
    val project = JvmProject(JvmProjectId(UID("42")), "app", listOf(main, JvmSourceSet(JvmSourceSetId("empty"), emptyList())))
    // Encoded only, not round-tripped. The string pins exact output: the id joins name and UID as
    // "app (42)", each root becomes its segments joined by ", ", and roots are grouped under their
    // type.
    assertEquals(
      """{"id":"app (42)","sourceSets":[{"id":"main","sourceRoots":{"Sources":["p, src","gen"],"Resources":["res"]}}]}""",
      Json.encodeToString(project),
    )
  }

  @Test
  fun `CodeInsightEvents read back through their base under their wire names`() {
    val documentId = CodeInsightDocumentId(UID("d"))
    val location = DocumentLocation(ProtocolPath(listOf("a.kt")))
    val editor = CodeInsightEditor(UID("e"), documentId)
    val operation = Operation(listOf(Operation.Op.Retain(2), Operation.Op.Insert("x"), Operation.Op.Delete("y")))
    // Typed as the base CodeInsightEvent, so decoding must pick each subclass from its type field.
    val json = roundTrip<List<CodeInsightEvent>>(listOf(
      CodeInsightEvent.DocumentOpened(CodeInsightDocument(documentId, "text", location, 1, UID("edit"))),
      CodeInsightEvent.DocumentChanged(documentId, 2, operation, null),
      CodeInsightEvent.DocumentLocationChanged(documentId, location),
      CodeInsightEvent.DocumentClosed(documentId),
      CodeInsightEvent.EditorOpened(editor),
      CodeInsightEvent.EditorClosed(editor),
    ))
    // These wire names match no class name in the list above, so at least two events go out under
    // other names.
    assertContains(json, "\"type\":\"DocumentCreated\"")
    assertContains(json, "\"type\":\"EditorCreated\"")
  }

  @Test
  fun `ModuleInfo kinds read back under their names`() {
    // The descriptor carries a version, an export, an extra package and a transitive requires, so
    // the round trip compares a descriptor with each of these parts set.
    val descriptor = ModuleDescriptor.newModule("m").version("1.2").exports("m.api").packages(setOf("m.impl"))
      .requires(setOf(ModuleDescriptor.Requires.Modifier.TRANSITIVE), "java.sql").build()
    val json = roundTrip<List<ModuleInfo>>(listOf(
      ModuleInfo.SquashedAutomaticModule(listOf("a.jar", "b.jar")),
      ModuleInfo.WithDescriptor(descriptor, "m.jar"),
      ModuleInfo.Path("c.jar"),
    ))
    // SquashedAutomaticModule is expected under the shorter name Squashed.
    listOf("Squashed", "WithDescriptor", "Path").forEach { assertContains(json, "\"type\":\"$it\"") }
  }

  @Test
  fun `backends label their project root tag`() {
    assertEquals("intellij", IJBackendController.projectRootTagLabel)
    assertEquals("lsp", LspBackendController.projectRootTagLabel)
  }
}
