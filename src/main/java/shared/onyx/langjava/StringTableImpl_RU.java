/*
 * Assigns Russian strings to the static text fields of StringTable when an instance is
 * constructed. The instance keeps no state, so construction exists only to run the assignments.
 * Because the fields are static, the texts stay in effect for all readers until another table
 * constructor overwrites them, and the last table constructed wins. This constructor assigns the
 * same set of fields as the Korean one. A field it does not assign keeps its prior value.
 */
package shared.onyx.langjava;

public class StringTableImpl_RU
{
   /**
    * Must run before StringTable is read if Russian output is wanted. Constructing it repeatedly
    * just writes the same literals again.
    */
   public StringTableImpl_RU()
   {
      // Russian
      // UTF-8 Unicode needed

      StringTable.superDuper		= "Супер пупер!";
      // Differs from superDuper only by the trailing " 1", with no parentheses, unlike the Korean
      // " (1)".
      StringTable.superDuperAlt		= "Супер пупер! 1";

      /** property */
      StringTable.property		= "Свойство";

      /** not found */
      StringTable.notFound		= "Не найдено";

      /**  not an integer */
      StringTable.notInteger		= "не является целым числом";

      /**  not a number */
      StringTable.notNumber		= "не является числом! (Неправильный десятичного разделителя?)";

      /** details hint */
      StringTable.detailsHint		= "[Нажмите] для получения подробной информации";

      /** "Start" */
      StringTable.start			= "Начать";
      StringTable.end			= "Конец";

      /** start tour information */
      StringTable.startTourInfo		= "Начните, Экскурсионное информация";

      /** canceled by user */
      StringTable.canceledByUser	= "Отменено пользователем";

      /** ascending */
      StringTable.ascending		= "Восходящий";

      /**  descending */
      StringTable.descending		= "Нисходящий";

      /** sort by ... */
      StringTable.sortByName		= "По имени";
      StringTable.sortByDate		= "Дата";

      /** difficulty level names */
      StringTable.anyDifficulty		= "все равно";
      StringTable.easy			= "легко";
      StringTable.medium		= "среда";
      StringTable.hard			= "трудно";

      /** desired distance */
      StringTable.distance5km		= "5 км";
      StringTable.distance20km		= "20 км";
      StringTable.distance50km		= "50 км";
      StringTable.distance100km		= "100 км";

      /** desired duration */
      StringTable.durationUpTo1h	= "на 1 час,";
      StringTable.durationUpTo2h	= "2ч";
      StringTable.durationUpTo4h	= "в 4 ч";
      StringTable.moreThan4Hours	= "более 4 часов";

      /** current position */
      StringTable.currentMapPosition	= "Текущее положение на карте";
      StringTable.currentGpsPosition	= "Текущее положение GPS";

      /** Tour/place name */
      StringTable.tourName		= "Название тура";
      StringTable.placeName		= "Название места";

      StringTable.nameLabel		= "Название";
      StringTable.distanceLabel		= "удаление";
      StringTable.difficultyLabel	= "Трудность";
      StringTable.altitudeLabel		= "Высота";
      StringTable.recreationalValueLabel= "Значение Опыт";

      /*********************
          ERROR MESSAGES
       *********************/

      StringTable.errorOpenFile	= "0021 Не удалось открыть файл! '@'";
      // The file name is wrapped in escaped double quotes (\"@\"), while the neighbouring messages
      // wrap '@' in single quotes. The quote characters shown around the inserted name therefore
      // differ between messages.
      StringTable.errorFileNotFound	= "0049 Файл не найден: \"@\"!";
      // The \n makes the second sentence appear on its own line when the text is displayed with
      // newlines honored.
      StringTable.errorRenameDirectory	= "0051 Переименование каталога '@' не удалось!\nКаталог не найден!";

      StringTable.errorTrackInvalidType = "0085 Трек :: тип проверки (@) Неверный тип!";

      // Two '@' markers appear in order: first the requested number after "№ =", then the maximum
      // after the final colon. This is the same left-to-right order as in the Korean string.
      StringTable.errorTrackPointOutOfRange	= "0086 getTrackPoint (№ = @) аргумент вне диапазона, макс: @";

      StringTable.errorSaveTrackPreview 	= "0088 Сохранение дорожки, что каких скачал с предварительным просмотром, не допускается!";

      StringTable.errorIllegalStartToken 	= "0089 Незаконное маркер в стартовый раздел '@'";
      // Carries the method name Track.sectiontype2str verbatim with the '@' value in parentheses,
      // identical to the Korean entry.
      StringTable.errorSectionTypeToString	= "0090 Track.sectiontype2str (@)";

      StringTable.errorAutosaveFailed	= "0091 автосохранение не удалось!";

      // Unlike the Korean table, the class name TrackPoint stays in Latin letters here and in the
      // next two messages.
      StringTable.errorTrackPointNull		= "0101 TrackPoint - ул == NULL";
      StringTable.errorTrackPointNoPart	= "0102 TrackPoint ('@') ни одна часть не найдено!";
      StringTable.errorTrackPointDimensions= "0103 TrackPoint - '@' не вектор с размерами 2-4!";

      // The words Binary and String in parentheses stay in English in both invalid-track-point
      // messages. That wording is the only difference between the two messages apart from their
      // numbers.
      StringTable.errorInvalidTrackPointBinary	= "0126 Неверный точки трека! (Binary)";
      StringTable.errorInvalidTrackPointString	= "0127 Неверный точки трека! (String)";

      /** waypoints, endpoints, POIs
      */
      StringTable.waypoint		= "Точки";
      StringTable.endpoint		= "Конечная точка";
      StringTable.navigationPoint	= "Навигационный пункт";

      StringTable.webcam		= "Камера";

      StringTable.peak			= "Топ";
      StringTable.hut			= "Хижина";

      StringTable.capital		= "Капитал";
      StringTable.city			= "Город";
      // Same text as city, so the two place categories display the same word in Russian.
      StringTable.town			= "Город";
      StringTable.village		= "Деревня";

      StringTable.parkingLot		= "Стоянка для машин";
      StringTable.restaurant		= "Ресторан";
      StringTable.gasStation		= "Автозаправочная станция";
      StringTable.fastFood		= "Фастфуд";
      StringTable.coffeeShop		= "Кофейня";
      StringTable.hospital		= "Больница";
      StringTable.pub			= "Паб";
      StringTable.busStation		= "Автовокзал";
      // Written in all capitals, unlike the other point-of-interest names, which use sentence
      // case.
      StringTable.wc			= "ТУАЛЕТ";
      StringTable.atm			= "Банкомат";
      StringTable.bar			= "Бар";
      StringTable.theater		= "Театр";
      StringTable.cinema		= "Кино";
      StringTable.nightclub		= "Ночной клуб";
      StringTable.beerGarden		= "Пивной сад";
      StringTable.iceCreamParlour	= "Мороженое салон";
      StringTable.cab 			= "Такси";

      /** sports names */
      StringTable.hiking		= "Пеший туризм";
      StringTable.mountainBiking	= "Горный велосипед";
      StringTable.cycling		= "Езда на велосипеде";
      StringTable.skiTouring		= "Лыжные прогулки";
      StringTable.nordicWalking		= "Скандинавская ходьба";
      StringTable.horseRiding		= "Верховая езда";
      StringTable.sledging		= "Сани";
      StringTable.snowshoe		= "Снегоступ";
      StringTable.snowboard		= "Сноуборд";
      StringTable.climbing		= "Альпинизм";
      // Holds the same word as climbing, so the two sports cannot be told apart by their displayed
      // name in Russian.
      StringTable.viaFerrata		= "Альпинизм";
      StringTable.running		= "Пробег";
   }

}
